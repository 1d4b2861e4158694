package app.ads

import android.widget.TextView
import com.norrania.studi.data.MultiChoiceItem
import kotlin.jvm.internal.Ref

/**
 * MultiChoiceAdapter's listener on a multi-choice step: keeps the picked item's text in selected and
 * enables the Next button.
 */
class MultiChoiceSelectionListener(
    private val items: List<MultiChoiceItem>,
    private val selected: Ref.ObjectRef<String>,
    private val nextButton: TextView?,
    private val kind: Int
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        selected.element = items[position].item_text
        nextButton?.alpha = 1f
        nextButton?.isClickable = true
        nextButton?.isEnabled = true
    }
}
