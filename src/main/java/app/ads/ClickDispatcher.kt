/*
 * Routes a click to one of many behaviours chosen by kind, and casts target and argument to the
 * types that kind expects. Most kinds come from prompt adapters and open an Explore prompt. They
 * set the fragment's selectedPrompt, check credits through CreditManager, then either show the
 * input dialog (prompt_format starting with "[") or open a chat with the format directly. Other
 * kinds paste the clipboard into a field, forward an item to an adapter callback, open the image
 * picker from a chat screen, or share a saved chat as text. If target or argument is of the wrong
 * type for the kind, the cast at the top of that branch throws.
 */
package app.ads

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.norrania.studi.adapter.CameraAdapter
import com.norrania.studi.adapter.CardTextPromptAdapter
import com.norrania.studi.adapter.ImageCardAdapter
import com.norrania.studi.adapter.ImageTextAdapter
import com.norrania.studi.adapter.PromptBoxAdapter
import com.norrania.studi.adapter.PromptBoxCardAdapter
import com.norrania.studi.adapter.SubjectCardAdapter
import com.norrania.studi.adapter.SubjectCardListAdapter
import com.norrania.studi.adapter.TextPromptAdapter
import com.norrania.studi.adapter.TitleCardAdapter
import com.norrania.studi.adapter.TitleCardListAdapter
import com.norrania.studi.data.CameraItem
import com.norrania.studi.data.ChatModel
import com.norrania.studi.data.CreditManager
import com.norrania.studi.data.Messages
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.ui.chat.ChatFragment
import com.norrania.studi.ui.chat.SavedChatFragment
import com.norrania.studi.ui.explore.ExploreFragment
import com.norrania.studi.ui.history.HistoryChatFragment
import com.norrania.studi.ui.home.HomeFragment
import com.safedk.android.utils.Logger

/**
 * kind alone decides how target and argument are read. For example, kind 1 needs a CameraAdapter
 * and a CameraItem, kind 12 a ConstraintLayout and a ChatFragment, and the fallback a ChatModel
 * and a HistoryChatFragment.
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : View.OnClickListener {

    // the position argument is accepted but not stored
    constructor(adapter: RecyclerView.Adapter<*>, prompt: PromptBoxe, position: Int, kind: Int) :
        this(kind, adapter, prompt)

    /**
     * Kinds that are not listed, such as 14 or a negative value, reach the else branch and are
     * treated as a chat share.
     */
    override fun onClick(v: View) {
        when (kind) {
            // Pastes into the Home screen's field. Only the first clip item is read, and a clip
            // whose text is null leaves the field as it is, just like an empty clipboard.
            0 -> {
                val fragment = target as HomeFragment
                // The field may be null; then the clipboard is still read but nothing is written.
                val editText = argument as EditText?
                val clipboard = fragment
                    .requireActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clipText =
                    clipboard?.primaryClip?.getItemAt(0)?.text?.toString()
                // An empty clipboard leaves the typed text as it is.
                if (clipText != null) editText?.setText(clipText)
            }
            // The dispatcher adds nothing here: the tapped CameraItem goes straight to the
            // adapter's itemListener.
            1 -> {
                val adapter = target as CameraAdapter
                val item = argument as CameraItem
                adapter.itemListener.invoke(item)
            }
            // Card-text prompt. initial_message is written to prefs "subs" before the credit
            // check, so the value is stored on every path through this branch.
            2 -> {
                val adapter = target as CardTextPromptAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.clickListener
                val exploreFragment = clickListener.explore
                // Assigned before any dialog or chat is opened, so the fragment already holds the
                // prompt when either call runs.
                exploreFragment.selectedPrompt = prompt
                // context is nullable here. On a detached fragment the prefs write is skipped
                // without error, but requireContext below then throws.
                val sharedPreferences = exploreFragment.context?.getSharedPreferences(
                    "subs",
                    Context.MODE_PRIVATE
                )
                sharedPreferences?.edit()?.putString("inMessage", prompt.initial_message)?.apply()
                // A new CreditManager is built on each click. The test is != 0, so both 3 credits
                // and -1 take this branch; only exactly 0 goes to the else.
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    // A format starting with "[" goes to showInputDialog together with
                    // prompt.dialogs. Any other format is passed to openChatWithPrompt unchanged,
                    // with false as the second argument.
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt.dialogs, prompt)
                        } else {
                            exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(1)
                    }
                }
            }
            // The adapter callback receives NO_POSITION instead of the row index, because this
            // listener is built without keeping one.
            3 -> {
                val adapter = target as TextPromptAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.clickListener
                clickListener.onBoxeClick(prompt, RecyclerView.NO_POSITION)
            }
            // Same flow as kind 2 for SubjectCardAdapter, including the inMessage write before the
            // credit check.
            4 -> {
                val adapter = target as SubjectCardAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.clickListener
                val exploreFragment = clickListener.explore
                exploreFragment.selectedPrompt = prompt
                val sharedPreferences = exploreFragment.context?.getSharedPreferences(
                    "subs",
                    Context.MODE_PRIVATE
                )
                sharedPreferences?.edit()?.putString("inMessage", prompt.initial_message)?.apply()
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt.dialogs, prompt)
                        } else {
                            exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(1)
                    }
                }
            }
            // Same flow as kind 4, but nothing is written to prefs "subs". Whatever inMessage an
            // earlier click stored there is left in place.
            5 -> {
                val adapter = target as SubjectCardListAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.clickListener
                val exploreFragment = clickListener.explore
                exploreFragment.selectedPrompt = prompt
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt.dialogs, prompt)
                        } else {
                            exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(1)
                    }
                }
            }
            // TitleCardAdapter. Prompts with a plain format also store MsgImgUrl, promptTitle and
            // inMessage in prefs "subs" before the chat opens. Prompts whose format starts with
            // "[" skip these writes and go to the input dialog.
            6 -> {
                val adapter = target as TitleCardAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.clickListener
                val exploreFragment = clickListener.explore
                exploreFragment.selectedPrompt = prompt
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        val sharedPreferences = exploreFragment.context?.getSharedPreferences(
                            "subs",
                            Context.MODE_PRIVATE
                        )
                        // Each putString uses its own edit()/apply() pair, so the three keys are
                        // queued as separate asynchronous writes.
                        sharedPreferences?.edit()
                            ?.putString("MsgImgUrl", prompt.image_url)
                            ?.apply()
                        // The "Ask \n" prefix is removed before storing: "Ask \nHistory" becomes
                        // "History". replace removes every occurrence, not only the leading one,
                        // so "Ask \nAsk \nX" also becomes "X".
                        if (prompt.title.startsWith("Ask \n")) {
                            val title = prompt.title.replace("Ask \n", "")
                            sharedPreferences?.edit()?.putString("promptTitle", title)?.apply()
                            sharedPreferences?.edit()
                                ?.putString("inMessage", prompt.initial_message)
                                ?.apply()
                        } else if (prompt.title.startsWith("Teacher \n")) {
                            // Titles starting with "Teacher \n" are stored unchanged, so this
                            // branch writes the same values as the final else.
                            sharedPreferences?.edit()
                                ?.putString("promptTitle", prompt.title)
                                ?.apply()
                            sharedPreferences?.edit()
                                ?.putString("inMessage", prompt.initial_message)
                                ?.apply()
                        } else {
                            sharedPreferences?.edit()
                                ?.putString("promptTitle", prompt.title)
                                ?.apply()
                            sharedPreferences?.edit()
                                ?.putString("inMessage", prompt.initial_message)
                                ?.apply()
                        }
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt.dialogs, prompt)
                        } else {
                            // Mirrors the credited branch above, so at zero credits the same keys
                            // are written and the chat opens the same way.
                            val sharedPreferences = exploreFragment.context?.getSharedPreferences(
                                "subs",
                                Context.MODE_PRIVATE
                            )
                            sharedPreferences?.edit()
                                ?.putString("MsgImgUrl", prompt.image_url)
                                ?.apply()
                            if (prompt.title.startsWith("Ask \n")) {
                                val title = prompt.title.replace("Ask \n", "")
                                sharedPreferences?.edit()?.putString("promptTitle", title)?.apply()
                                sharedPreferences?.edit()
                                    ?.putString("inMessage", prompt.initial_message)
                                    ?.apply()
                            } else if (prompt.title.startsWith("Teacher \n")) {
                                sharedPreferences?.edit()
                                    ?.putString("promptTitle", prompt.title)
                                    ?.apply()
                                sharedPreferences?.edit()
                                    ?.putString("inMessage", prompt.initial_message)
                                    ?.apply()
                            } else {
                                sharedPreferences?.edit()
                                    ?.putString("promptTitle", prompt.title)
                                    ?.apply()
                                sharedPreferences?.edit()
                                    ?.putString("inMessage", prompt.initial_message)
                                    ?.apply()
                            }
                            exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(2)
                    }
                }
            }
            // Same as kind 6 for TitleCardListAdapter, except the middle test checks the prefix
            // "Teacher" without "\n". That branch and the else both store the title unchanged, so
            // the outcome is the same.
            7 -> {
                val adapter = target as TitleCardListAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.clickListener
                val exploreFragment = clickListener.explore
                exploreFragment.selectedPrompt = prompt
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        // As in kind 6, the prefs are fetched only for plain formats, so prompts
                        // starting with "[" leave MsgImgUrl and promptTitle untouched.
                        val sharedPreferences = exploreFragment.context?.getSharedPreferences(
                            "subs",
                            Context.MODE_PRIVATE
                        )
                        sharedPreferences?.edit()
                            ?.putString("MsgImgUrl", prompt.image_url)
                            ?.apply()
                        if (prompt.title.startsWith("Ask \n")) {
                            val title = prompt.title.replace("Ask \n", "")
                            sharedPreferences?.edit()?.putString("promptTitle", title)?.apply()
                            sharedPreferences?.edit()
                                ?.putString("inMessage", prompt.initial_message)
                                ?.apply()
                        } else if (prompt.title.startsWith("Teacher")) {
                            sharedPreferences?.edit()
                                ?.putString("promptTitle", prompt.title)
                                ?.apply()
                            sharedPreferences?.edit()
                                ?.putString("inMessage", prompt.initial_message)
                                ?.apply()
                        } else {
                            sharedPreferences?.edit()
                                ?.putString("promptTitle", prompt.title)
                                ?.apply()
                            sharedPreferences?.edit()?.putString("inMessage", prompt.initial_message)?.apply()
                        }
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt.dialogs, prompt)
                        } else {
                            val sharedPreferences = exploreFragment.context?.getSharedPreferences(
                                "subs",
                                Context.MODE_PRIVATE
                            )
                            sharedPreferences?.edit()
                                ?.putString("MsgImgUrl", prompt.image_url)
                                ?.apply()
                            if (prompt.title.startsWith("Ask \n")) {
                                val title = prompt.title.replace("Ask \n", "")
                                sharedPreferences?.edit()?.putString("promptTitle", title)?.apply()
                                sharedPreferences?.edit()
                                    ?.putString("inMessage", prompt.initial_message)
                                    ?.apply()
                            } else if (prompt.title.startsWith("Teacher")) {
                                sharedPreferences?.edit()
                                    ?.putString("promptTitle", prompt.title)
                                    ?.apply()
                                sharedPreferences?.edit()
                                    ?.putString("inMessage", prompt.initial_message)
                                    ?.apply()
                            } else {
                                sharedPreferences?.edit()
                                    ?.putString("promptTitle", prompt.title)
                                    ?.apply()
                                sharedPreferences?.edit()?.putString("inMessage", prompt.initial_message)?.apply()
                            }
                            exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(2)
                    }
                }
            }
            // ImageCardAdapter: the same flow as kind 5, with no prefs writes.
            8 -> {
                val adapter = target as ImageCardAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.clickListener
                val exploreFragment = clickListener.explore
                exploreFragment.selectedPrompt = prompt
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt.dialogs, prompt)
                        } else {
                            exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(1)
                    }
                }
            }
            // PromptBoxAdapter exposes its handler as listener rather than clickListener;
            // otherwise the flow is the same as kind 8.
            9 -> {
                val adapter = target as PromptBoxAdapter
                val prompt = argument as PromptBoxe
                val clickListener = adapter.listener
                val exploreFragment = clickListener.explore
                exploreFragment.selectedPrompt = prompt
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt.dialogs, prompt)
                        } else {
                            exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(1)
                    }
                }
            }
            10 -> {
                val adapter = target as PromptBoxCardAdapter
                val prompt = argument as PromptBoxe

                // Here the Explore fragment is reached through the handler's fragment property
                // instead of explore.
                val clickHandler = adapter.listener
                val prompt2 = clickHandler.boxe
                val exploreFragment = clickHandler.fragment
                // At least one credit: the prompt passed in as argument decides between the input
                // dialog and the chat.
                if (CreditManager(exploreFragment.requireContext()).getCurrentCredits() != 0) {
                    if (prompt.prompt_format.startsWith("[")) {
                        exploreFragment.showInputDialog(prompt.dialogs, prompt)
                    } else {
                        exploreFragment.openChatWithPrompt(prompt.prompt_format, false)
                    }
                } else {
                    // the purchase flag is read but not consulted, so the prompt always opens
                    exploreFragment.preferences.getBoolean("isBought", false)
                    if (true) {
                        if (prompt2.prompt_format.startsWith("[")) {
                            exploreFragment.showInputDialog(prompt2.dialogs, prompt2)
                        } else {
                            exploreFragment.openChatWithPrompt(prompt2.prompt_format, false)
                        }
                    } else {
                        exploreFragment.showCreditDialog(1)
                    }
                }
            }
            // Forwards to onCategoryClick with NO_POSITION, as in kind 3.
            11 -> {
                val adapter = target as ImageTextAdapter
                val prompt = argument as PromptBoxe
                val listener = adapter.listener
                listener.onCategoryClick(prompt, RecyclerView.NO_POSITION)
            }
            // Hides the attach pill first, then opens the system picker over external images with
            // multiple selection allowed.
            12 -> {
                val pillSelectAttach = target as ConstraintLayout
                val chatFragment = argument as ChatFragment


                pillSelectAttach.visibility = View.GONE
                val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                // The three-argument form passes no options bundle. The picked images return to
                // the ChatFragment's onActivityResult with request code 1.
                chatFragment.startActivityForResult(photoPickerIntent, 1, null)
            }
            // Same picker as kind 12, launched from SavedChatFragment, so the result returns to
            // that fragment under request code 1.
            13 -> {

                val pillSelectAttach = target as ConstraintLayout
                val savedFragment = argument as SavedChatFragment

                pillSelectAttach.visibility = View.GONE
                val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                savedFragment.startActivityForResult(photoPickerIntent, 1, null)
            }
            // Same clipboard paste as kind 0, with the clipboard service reached through the
            // ExploreFragment's activity.
            15 -> {
                val fragment = target as ExploreFragment
                val editText = argument as EditText?
                val clipboard = fragment
                    .requireActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clipText =
                    clipboard?.primaryClip?.getItemAt(0)?.text?.toString()
                // An empty clipboard leaves the typed text as it is.
                if (clipText != null) editText?.setText(clipText)
            }
            else -> {
                // Shares a saved chat as plain text. The subject is the chat title and the body
                // holds every message in list order.
                val chat = target as ChatModel
                val historyFragment = argument as HistoryChatFragment
                val title = chat.title
                val messageList: List<Messages> = chat.messages
                // Each message becomes one line. A user message "Hi" gives "Sent by user:true:
                // Hi\n"; an empty message list gives an empty body.
                val chatShareText = messageList.joinToString("") { msg ->
                    "Sent by user:" + msg.isSentByUser + ": " + msg.text + "\n"
                }
                // ACTION_SEND with type text/plain lets any app that accepts plain text receive
                // the subject and body extras.
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, title)
                    putExtra(Intent.EXTRA_TEXT, chatShareText)
                }
                // Wrapping the intent in createChooser shows the app picker titled "Share" each
                // time instead of using a default app.
                startActivityLogged(historyFragment, Intent.createChooser(shareIntent, "Share"))
            }
        }
    }

    companion object {
        /**
         * The log line is written before the null check, so a null intent is logged and then
         * ignored. A non-null intent is started from the fragment, which throws if the fragment is
         * not attached to an activity.
         */
        @JvmStatic
        fun startActivityLogged(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }
}
