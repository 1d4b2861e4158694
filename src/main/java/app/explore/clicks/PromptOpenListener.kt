package app.explore.clicks

import android.os.Bundle
import android.view.View
import com.norrania.studi.data.prompts
import com.norrania.studi.ui.explore.ExploreFragment

/** The scan-and-summarize card of a category row: opens the camera with the category's prompt. */
class PromptOpenListener(
    private val fragment: ExploreFragment,
    private val prompts: prompts,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val bundle = Bundle()
        bundle.putString("prompt", prompts.prompt_category[index].prompt_boxes[0].prompt_format)
        fragment.openCamera(bundle)
    }
}
