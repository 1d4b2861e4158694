package app.explore.clicks

import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.explore.ExploreFragment

/** PromptBoxCardAdapter's tap listener: the pinned item of the category, the screen, and the tapped item. */
interface PromptClickHandler {
    val boxe: PromptBoxe
    val fragment: ExploreFragment

    fun onCardClick(prompt: PromptBoxe, index: Int)
}
