package clicks

import app.explore.clicks.PromptClickHandler
import app.explore.clicks.openPrompt
import com.norrania.studi.adapter.PromptBoxListener
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.explore.ExploreFragment

/** Taps on the items listed under a category page's pinned card (boxe): runs the tapped prompt. */
class PinnedPromptSelectListener(
    override val fragment: ExploreFragment,
    override val boxe: PromptBoxe
) : PromptClickHandler, PromptBoxListener {

    override fun onCardClick(prompt: PromptBoxe, index: Int) = select(prompt)

    override fun onBoxeClick(prompt: PromptBoxe, index: Int) = select(prompt)

    private fun select(prompt: PromptBoxe) {
        fragment.selectedPrompt = prompt
        openPrompt(fragment, prompt, 1)
    }
}
