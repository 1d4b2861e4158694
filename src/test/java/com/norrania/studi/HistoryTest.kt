/*
 * Covers the History tab and the saved-chat screen of MainActivity: listing stored chats,
 * continuing one with its earlier turns, Back across tabs, the out-of-credits ad dialog, image
 * picks and the row options panel. setUp starts AiBackendStub, skips the first-launch flow and
 * reports an online network. storeChat seeds chats straight into the database before openHistory
 * builds the activity and taps the History entry. A saved chat opens as the nav host's primary
 * navigation fragment, which savedChat finds, and replies are awaited by polling while idling the
 * main looper.
 */
package com.norrania.studi

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputEditText
import com.norrania.studi.adapter.ChatViewHolder
import com.norrania.studi.adapter.MessageViewHolder
import com.norrania.studi.stub.AiBackendStub
import com.norrania.studi.ui.chat.SavedChatFragment
import com.norrania.studi.ui.explore.ExploreFragment
import com.norrania.studi.ui.history.HistoryChatFragment
import com.norrania.studi.ui.home.HomeFragment
import database.ChatDatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so the helper is opened on first use and shared by the whole test.
     */
    private val db by lazy { ChatDatabaseHelper(context, "chats.db", null, 6) }
    /**
     * Set by openHistory; savedChat and the Back checks read it afterwards.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AiBackendStub.start()
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit()
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the reply has arrived. */
    private fun waitFor(condition: () -> Boolean) {
        // A 20-second budget; check throws "no reply" once it passes, and each 20 ms sleep is
        // followed by idling so posted results are delivered.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "no reply" }
            Thread.sleep(20)
            idle()
        }
    }

    private fun storeChat(title: String, vararg texts: String): Long {
        // The chat is created with no image, bot name or initial message; the title is set
        // afterwards.
        val id = db.createChat(null, null, null)
        db.updateTitle(id, title)
        // Even positions are stored as sent by the user and odd ones as replies, so texts
        // alternate: "What is a cell?" is the user's and "The unit of life." the reply.
        texts.forEachIndexed { i, text -> db.addMessage(id, text, null, null, i % 2 == 0, false, false) }
        return id
    }

    /** The History tab, reached through the bottom bar. */
    private fun openHistory(): HistoryChatFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.history).performClick()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<HistoryChatFragment>().single()
    }

    private fun rows(history: HistoryChatFragment): List<ChatViewHolder> {
        val list = history.requireView().findViewById<RecyclerView>(R.id.historyRecyclerView)
        // Every row must be bound; a missing view holder would make the cast throw.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as ChatViewHolder }
    }

    private fun savedChat() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as SavedChatFragment

    @Test
    fun historyListsChatsAndASavedChatContinuesWithItsHistory() {
        storeChat("Cells", "What is a cell?", "The unit of life.")
        storeChat("Rivers", "Longest river?", "The Nile.")
        val history = openHistory()
        // The chat stored last comes first: Rivers, then Cells.
        assertEquals(listOf("Rivers", "Cells"), rows(history).map { it.titleText.text.toString() })

        // Row 1 is Cells, so the saved chat opens with its two stored turns.
        rows(history)[1].itemContainer.performClick()
        idle()
        val saved = savedChat()
        val list = saved.requireView().findViewById<RecyclerView>(R.id.savedChatRecyclerView)
        assertEquals("The unit of life.", (list.findViewHolderForAdapterPosition(1) as MessageViewHolder).messageText.text.toString())

        saved.requireView().findViewById<TextInputEditText>(R.id.savedMessageBox).setText("And a tissue?")
        assertTrue(saved.requireView().findViewById<CardView>(R.id.savedSendMessageButton).performClick())
        // Four items means the two stored turns plus the new question and its reply.
        waitFor { list.adapter!!.itemCount >= 4 }
        // The request carries the stored turns as history ahead of the new question, in order and
        // with their roles.
        val sent = AiBackendStub.requests.last().request.contents.map { it.role to it.parts.first().text }
        assertEquals(
            listOf("user" to "What is a cell?", "model" to "The unit of life.", "user" to "And a tissue?"),
            sent
        )
        val stored = db.getChatById(saved.chat.id)!!.messages
        // The two new stored messages are the user's question and then the reply.
        assertEquals(listOf(true, false), stored.drop(2).map { it.isSentByUser })
        assertTrue(stored[3].text.startsWith("About \"And a tissue?\""))
        // The camera over the chat and back: the view made again still shows this visit's turns
        saved.findNavController().navigate(R.id.cameraFragment)
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // The list built again after returning from the camera still has the four items of this
        // visit.
        assertEquals(4, saved.requireView().findViewById<RecyclerView>(R.id.savedChatRecyclerView).adapter!!.itemCount)
    }

    /** Back through the root's key listener, as a device gives it to the focused page. */
    private fun pressBack(root: View) {
        // Focus first, so the key event reaches the root view's key listener.
        root.requestFocus()
        // Only ACTION_UP is sent, which is the event this listener is expected to act on.
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun backFromASavedChatShowsHistoryThenHomeThenLeaves() {
        storeChat("Cells", "What is a cell?", "The unit of life.")
        val history = openHistory()
        rows(history)[0].itemContainer.performClick()
        idle()
        val nav = savedChat().findNavController()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        pressBack(savedChat().requireView())
        assertEquals(R.id.historyFragment, nav.currentDestination!!.id)
        // Back from the saved chat shows the history destination, with the pager on item 1.
        assertEquals(1, pager.currentItem)
        // a chat or the camera opened from another tab over that entry goes back to its own tab
        activity.findViewById<View>(R.id.home).performClick()
        idle()
        // Focusing the Home input is enough to open the chat destination over the history entry.
        activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .requireView().findViewById<View>(R.id.user_input).requestFocus()
        idle()
        assertEquals(R.id.chatFragment, nav.currentDestination!!.id)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back from that chat returns the pager to Home, item 0.
        assertEquals(0, pager.currentItem)
        // The camera permission is granted, so the scan card opens the camera without a request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.explore).performClick()
        idle()
        activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single()
            .requireView().findViewById<View>(R.id.scanSummarizeRecyclerView_1).performClick()
        idle()
        assertEquals(R.id.cameraFragment, nav.currentDestination!!.id)
        // the device's Back (down and up through the activity) closes the camera
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        // The destination under the camera is the history entry again, while the pager stays on
        // Explore, item 2, and the app keeps running.
        assertEquals(R.id.historyFragment, nav.currentDestination!!.id)
        assertEquals(2, pager.currentItem)
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.history).performClick()
        idle()
        // Back on the History page goes to the home destination and pager item 0.
        pressBack(history.requireView())
        assertEquals(R.id.homeFragment, nav.currentDestination!!.id)
        assertEquals(0, pager.currentItem)
        // Home is the only entry left: the system Back leaves the app
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun outOfCreditsTheWatchedAdGrantsTheStoredCreditsAndTheReopenedChatSends() {
        val credits = context.getSharedPreferences("CreditPrefs", Context.MODE_PRIVATE)
        // Zero credits with today's date as the last credited day, so the day's grant counts as
        // already given.
        credits.edit().putInt("credits", 0)
            .putString("lastCreditedDate", SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())).commit()
        val id = storeChat("Cells", "What is a cell?", "The unit of life.")
        val history = openHistory()
        rows(history)[0].itemContainer.performClick()
        idle()
        savedChat().requireView().findViewById<TextInputEditText>(R.id.savedMessageBox).setText("And a tissue?")
        savedChat().requireView().findViewById<CardView>(R.id.savedSendMessageButton).performClick()
        // Sending with no credits shows SubscribeDialog instead of a request.
        val dialog = ShadowDialog.getLatestDialog() as SubscribeDialog
        val watchAd = dialog.findViewById<View>(R.id.buttonWatchAd)
        assertEquals(View.VISIBLE, watchAd.visibility)
        watchAd.performClick()
        // Watching the ad stores 2 credits at once.
        assertEquals(2, credits.getInt("credits", 0))

        // After leaving and reopening the chat, a send takes one of the two credits (2 to 1), and
        // then the reply is stored.
        pressBack(savedChat().requireView())
        rows(history)[0].itemContainer.performClick()
        idle()
        savedChat().requireView().findViewById<TextInputEditText>(R.id.savedMessageBox).setText("And a tissue?")
        savedChat().requireView().findViewById<CardView>(R.id.savedSendMessageButton).performClick()
        assertEquals(1, credits.getInt("credits", 0))
        waitFor { db.getChatById(id)!!.messages.size >= 4 }
    }

    @Test
    fun aPreviewWithoutAFileIsSentAsText() {
        val id = storeChat("Cells", "What is a cell?", "The unit of life.")
        rows(openHistory())[0].itemContainer.performClick()
        idle()
        val saved = savedChat()
        // The strip shows, but the picture gave no file path
        saved.requireView().findViewById<LinearLayout>(R.id.linearLayout4).visibility = View.VISIBLE
        saved.requireView().findViewById<TextInputEditText>(R.id.savedMessageBox).setText("Still there?")
        saved.requireView().findViewById<CardView>(R.id.savedSendMessageButton).performClick()
        waitFor { db.getChatById(id)!!.messages.size >= 4 }
        // With no image file behind the visible preview strip, the text is stored as the third
        // message.
        assertEquals("Still there?", db.getChatById(id)!!.messages[2].text)
        // The send button is visible again after the send.
        assertEquals(View.VISIBLE, saved.sendMsgSaved.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding for the picked pictures
    fun aSinglePickAfterAPairSendsOnlyThatPicture() {
        val id = storeChat("Cells", "What is a cell?", "The unit of life.")
        rows(openHistory())[0].itemContainer.performClick()
        idle()
        val saved = savedChat()
        // Three real 8 by 8 PNG files in the cache directory, so the picks decode in native
        // graphics mode.
        val uris = (1..3).map { n ->
            File(context.cacheDir, "saved$n.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.let(Uri::fromFile)
        }
        saved.onActivityResult(1, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("pics", uris[0]).apply { addItem(ClipData.Item(uris[1])) } })
        // A single pick after a pair replaces it, so the stored question has a first image path
        // and no second one.
        saved.onActivityResult(1, Activity.RESULT_OK, Intent().setData(uris[2]))
        saved.requireView().findViewById<TextInputEditText>(R.id.savedMessageBox).setText("And this one?")
        saved.requireView().findViewById<CardView>(R.id.savedSendMessageButton).performClick()
        waitFor { db.getChatById(id)!!.messages.size >= 4 }
        val question = db.getChatById(id)!!.messages[2]
        assertTrue(question.imagePath != null && question.imagePath2 == null)
    }

    @Test
    fun addShareAndDeleteFromTheOptions() {
        val keep = storeChat("Cells", "What is a cell?")
        val gone = storeChat("Rivers", "Longest river?")
        val history = openHistory()
        val root = history.requireView()

        // The icon of row 0, the Rivers chat, opens its options panel.
        rows(history)[0].iconImage.performClick()
        // The deleteChat control opens the note panel, and the saved note is appended as the last
        // message of Rivers.
        root.findViewById<View>(R.id.deleteChat).performClick()
        val save = root.findViewById<View>(R.id.button_send_edit)
        assertFalse(save.isEnabled) // the panel opens empty: nothing to save yet
        root.findViewById<TextInputEditText>(R.id.edit_input).setText("A note")
        save.performClick()
        idle()
        assertEquals("A note", db.getChatById(gone)!!.messages.last().text)

        rows(history)[0].iconImage.performClick()
        // The renameChat control starts a share chooser whose text includes the chat's messages.
        root.findViewById<View>(R.id.renameChat).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Longest river?"))

        root.findViewById<View>(R.id.addFavorite).performClick()
        // This pair of taps removes Rivers from the list and the database, leaves Cells, and shows
        // the delete notice.
        root.findViewById<View>(R.id.options2).performClick()
        idle()
        assertEquals(listOf("Cells"), rows(history).map { it.titleText.text.toString() })
        assertNull(db.getChatById(gone))
        assertEquals(keep, db.getAllChats().single().id)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.delete_info).visibility)
    }
}
