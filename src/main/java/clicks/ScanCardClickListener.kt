package clicks

import android.os.Bundle
import android.view.View
import com.norrania.studi.ui.explore.ExploreFragment

/**
 * The scan-and-summarize card of a category page: opens the camera with bundle ("prompt").
 * kind 0 is the path with credits, 1 the one without; both open it.
 */
class ScanCardClickListener(
    private val fragment: ExploreFragment,
    private val bundle: Bundle,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.openCamera(bundle)
    }
}
