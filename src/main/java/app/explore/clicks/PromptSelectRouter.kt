package app.explore.clicks

import android.content.Context
import android.content.SharedPreferences
import com.norrania.studi.adapter.PromptBoxListener
import com.norrania.studi.adapter.PromptCallback
import com.norrania.studi.data.CreditManager
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.explore.ExploreFragment

/**
 * What a tap on an Explore list item does. mode names the list: 0 and 1 the filter titles (TitleViewHolder
 * reads explore and mode), 2 SubjectCardList, 3 ImageCard, 4 TitleCardList, 5 and 6 ImageText, 7 PromptBox,
 * 8 CardTextPrompt, 9 TextPrompt, 10 TitleCard, 11 SubjectCard.
 */
class PromptSelectRouter(val explore: ExploreFragment, val mode: Int) : PromptCallback, PromptBoxListener {

    fun onClick(prompt: PromptBoxe, index: Int) = select(prompt)

    fun onCardClick(prompt: PromptBoxe, index: Int) = select(prompt)

    override fun onCategoryClick(item: PromptBoxe, position: Int) = select(item)

    override fun onBoxeClick(prompt: PromptBoxe, index: Int) = select(prompt)

    private fun select(prompt: PromptBoxe) {
        explore.selectedPrompt = prompt
        val prefs = explore.context?.getSharedPreferences("subs", Context.MODE_PRIVATE)
        when (mode) {
            8, 11 -> prefs?.edit()?.putString("inMessage", prompt.initial_message)?.apply()
            4, 10 -> if (!prompt.prompt_format.startsWith("[")) storeChatTitle(prefs, prompt)
        }
        openPrompt(explore, prompt, if (mode == 4 || mode == 10) 2 else 1)
    }

    /** The chat's title and picture for a prompt that opens the chat directly; "Ask \n" is cut from the title. */
    private fun storeChatTitle(prefs: SharedPreferences?, prompt: PromptBoxe) {
        val editor = prefs?.edit() ?: return
        val title = prompt.title
        editor.putString("MsgImgUrl", prompt.image_url)
        editor.putString("promptTitle", if (title.startsWith("Ask \n")) title.replace("Ask \n", "") else title)
        // Every title hands on its own initial message, so the chat never takes an earlier prompt's.
        editor.putString("inMessage", prompt.initial_message)
        editor.apply()
    }
}

/**
 * Runs a tapped prompt: its steps when prompt_format starts with "[", else the chat with the prompt.
 * creditDialog is the add-credit dialog's kind for the gate.
 */
fun openPrompt(explore: ExploreFragment, prompt: PromptBoxe, creditDialog: Int) {
    val hasCredits = CreditManager(explore.requireContext()).getCurrentCredits() != 0
    if (!hasCredits) explore.preferences.getBoolean("isBought", false)
    // the purchase flag is read but not consulted, so the prompt always opens
    if (hasCredits || true) {
        if (prompt.prompt_format.startsWith("[")) explore.showInputDialog(prompt.dialogs, prompt)
        else explore.openChatWithPrompt(prompt.prompt_format, false)
    } else {
        explore.showCreditDialog(creditDialog)
    }
}
