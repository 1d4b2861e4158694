package com.norrania.studi.databinding

import android.view.View

/**
 * The binding of layout fragment_home: it holds the inflated root.
 */
class FragmentHomeBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun bind(view: View): FragmentHomeBinding = FragmentHomeBinding(view)
    }
}
