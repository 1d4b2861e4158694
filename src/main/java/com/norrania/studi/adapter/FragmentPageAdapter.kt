/*
 * Serves a fixed list of already-built fragments to a ViewPager2, one page per entry, passing the
 * host's fragment manager and lifecycle through to FragmentStateAdapter.
 */
package com.norrania.studi.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of a ViewPager2: the onboarding pages, and MainActivity's tab screens. */
class FragmentPageAdapter(
    private val fragments: ArrayList<Fragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = fragments.size

    /**
     * Returns the stored instance rather than building a new one, so each position always maps to
     * the same fragment object.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]
}
