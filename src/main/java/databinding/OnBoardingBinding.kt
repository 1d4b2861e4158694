/*
 * Binds the on_boarding layout and looks up its ViewPager2 by id, so callers get the root view and
 * the pager together.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.norrania.studi.R

/** View binding of layout on_boarding. */
class OnBoardingBinding private constructor(val root: View, val viewPager: ViewPager2) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): OnBoardingBinding {
            // Inflated with no parent, so the root gets no layout params from a container.
            val root = inflater.inflate(R.layout.on_boarding, null, false)
            return OnBoardingBinding(root, root.findViewById(R.id.viewPager))
        }
    }
}
