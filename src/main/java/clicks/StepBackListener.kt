package clicks

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.norrania.studi.data.Dialog
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.explore.ExploreFragment

/** "Back" of a prompt step (kind: 0 number, 1 multi-choice, 2 text, 3 long text): shows the previous step. */
class StepBackListener(
    private val fragment: ExploreFragment,
    private val layout: ConstraintLayout,
    private val dialogs: List<Dialog>,
    private val prompt: PromptBoxe,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.step--
        layout.visibility = View.GONE
        fragment.showInputDialog(dialogs, prompt)
    }
}
