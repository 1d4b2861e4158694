package clicks

import android.content.Context
import android.view.View
import app.explore.clicks.openPrompt
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.explore.ExploreFragment

/**
 * The pinned card on top of a row (kind 0, 1) or of a category page (kind 2, 3): runs its prompt.
 */
class PromptClickListener(
    private val fragment: ExploreFragment,
    private val item: PromptBoxe,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.selectedPrompt = item
        fragment.context?.getSharedPreferences("subs", Context.MODE_PRIVATE)
            ?.edit()?.putString("inMessage", item.initial_message)?.apply()
        openPrompt(fragment, item, 1)
    }
}
