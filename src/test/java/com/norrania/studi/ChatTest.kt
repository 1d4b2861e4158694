/*
 * Exercises the chat screen, the AI REST client, the credit counter and the chat database under
 * Robolectric against AiBackendStub. setUp starts the stub, skips the first-launch flow and
 * reports an online network. openChat then navigates MainActivity's host to a chat destination
 * with string arguments. Replies arrive off the main thread, so waitFor polls a condition while
 * pumping the main looper. Assertions then read the fragment's message list, its views, the credit
 * balance and the stored chat, through a fresh ChatDatabaseHelper on the same file.
 */
package com.norrania.studi

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.norrania.studi.adapter.MessageViewHolder
import com.norrania.studi.api.GeminiContent
import com.norrania.studi.api.GeminiPart
import com.norrania.studi.api.GeminiRestClient
import com.norrania.studi.data.CreditManager
import com.norrania.studi.stub.AiBackendStub
import com.norrania.studi.ui.chat.ChatFragment
import database.ChatDatabaseHelper
import kotlinx.coroutines.runBlocking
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
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding for the picked pictures
class ChatTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each read builds a new CreditManager and returns the balance as stored at that
     * moment.
     */
    private val credits get() = CreditManager(context).getCurrentCredits()
    /**
     * Opens the app's chats.db at version 6; each call makes a new helper, so a test reads what
     * the screen has written so far.
     */
    private fun db() = ChatDatabaseHelper(context, "chats.db", null, 6)

    @Before
    fun setUp() {
        AiBackendStub.start()
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit()
        // Online is the default for every test; offlineChatShowsRetryAndClose switches it off
        // before opening the chat.
        setOnline(true)
    }

    private fun setOnline(online: Boolean) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Capabilities without NET_CAPABILITY_INTERNET model a network that is present but has no
        // internet, which is how the offline case is produced.
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // A 20-second budget with 20 ms sleeps gives at most about a thousand checks before check
        // throws "timed out".
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            // Idling after each sleep runs callbacks posted to the main looper from the network
            // thread, so the condition can become true.
            idle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the reply's typing effect
    }

    /** Opens the chat as HomeFragment.openChat does: through MainActivity's navigation host. */
    private fun openChat(vararg args: Pair<String, String>, destination: Int = R.id.chat_detail_view): Pair<MainActivity, ChatFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // bundleOf turns the pairs into arguments such as prompt; with no pairs the destination
        // gets an empty bundle.
        host.navController.navigate(destination, bundleOf(*args))
        idle()
        // The fragment is read only after idle(), once the navigation transaction has committed
        // and made it primary.
        return activity to host.childFragmentManager.primaryNavigationFragment as ChatFragment
    }

    /**
     * Every message not sent by the user counts as a reply, so the prompt that opened the chat is
     * left out.
     */
    private fun replies(chat: ChatFragment) = chat.messages.filter { !it.isSentByUser }

    private fun picture(n: Int): Uri {
        val file = File(context.cacheDir, "pic$n.png")
        // An 8 by 8 ARGB bitmap compressed to PNG makes a real decodable file, which is why the
        // class runs in native graphics mode.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun promptIsAnsweredShownStoredAndCostsOneCredit() {
        val (_, chat) = openChat("prompt" to "Explain photosynthesis briefly")
        waitFor { replies(chat).isNotEmpty() }

        val reply = replies(chat).single().text
        // The stub's reply echoes the prompt and counts its images and words: "Explain
        // photosynthesis briefly" has no image and three words.
        assertTrue(reply, reply.startsWith("About \"Explain photosynthesis briefly\": 0 image(s), 3 word(s)"))
        // Position 0 is the prompt message and position 1 the reply, so the holder at 1 must show
        // the reply text.
        val holder = chat.recycler.findViewHolderForAdapterPosition(1) as MessageViewHolder
        assertEquals(reply, holder.messageText.text.toString())
        assertEquals(reply, chat.requireView().findViewById<TextView>(R.id.chat_title).text.toString())
        // The daily grant gives 5 credits and one answered prompt costs one, so 4 remain.
        assertEquals(4, credits)

        val stored = db().getChat(chat.chatId)!!
        assertEquals(reply, stored.title)
        assertEquals(listOf("Explain photosynthesis briefly", reply), stored.messages.map { it.text })
        // The prompt is stored as the first message but marked hidden, while the reply is stored
        // visible and also becomes the chat title.
        assertTrue(stored.messages[0].isHidden)
    }

    @Test
    fun ofThreePicturesPickedTwoShowAndReachTheBackend() {
        val (_, chat) = openChat()
        val uris = (1..3).map { picture(it) }
        val clip = ClipData.newRawUri("pics", uris[0]).apply { addItem(ClipData.Item(uris[1])); addItem(ClipData.Item(uris[2])) }
        // Delivers the picker result directly: request code 1 with three URIs in the clip data.
        chat.onActivityResult(1, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // The second preview slot shows, and the checks below confirm that only two of the three
        // pictures reach the request.
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.preview_image_view_container_two).visibility)
        chat.input.setText("What differs?")
        assertTrue(chat.sendMsgBtn.performClick())
        waitFor { replies(chat).isNotEmpty() }

        val reply = replies(chat).single().text
        assertTrue(reply, reply.startsWith("About \"What differs?\": 2 image(s)"))
        // The last content of the last request holds the question and exactly two parts that carry
        // inline image data.
        assertEquals(2, AiBackendStub.requests.last().request.contents.last().parts.count { it.inlineData != null })
        val question = db().getChat(chat.chatId)!!.messages[0]
        // Both image paths of the stored question must point at files that exist on disk.
        assertTrue(File(question.imagePath!!).exists() && File(question.imagePath2!!).exists())
        assertEquals(4, credits)
    }

    @Test
    fun aSinglePickAfterAPairSendsOnlyThatPicture() {
        val (_, chat) = openChat()
        val uris = (1..3).map { picture(it) }
        chat.onActivityResult(1, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("pics", uris[0]).apply { addItem(ClipData.Item(uris[1])) } })
        // A later single pick given as data rather than clip data replaces the earlier pair, so
        // one image is sent and no second path is stored.
        chat.onActivityResult(1, Activity.RESULT_OK, Intent().setData(uris[2]))
        chat.input.setText("What is this?")
        assertTrue(chat.sendMsgBtn.performClick())
        waitFor { replies(chat).isNotEmpty() }
        assertTrue(replies(chat).single().text.startsWith("About \"What is this?\": 1 image(s)"))
        assertNull(db().getChat(chat.chatId)!!.messages[0].imagePath2)
    }

    @Test
    fun chatReachedBackFromTheCameraIsStored() {
        // Seeds the "subs" preferences with a resumed flag and one saved picture URI before the
        // gallery destination opens, so the question goes out with one image.
        context.getSharedPreferences("subs", Context.MODE_PRIVATE).edit().putBoolean("resumed", true)
            .putStringSet("GalleryImgFromCamFragList", setOf(picture(1).toString())).commit()
        val (_, chat) = openChat(destination = R.id.galleryFragment)
        chat.input.setText("Solve this")
        chat.sendMsgBtn.performClick()
        waitFor { replies(chat).isNotEmpty() }

        assertTrue(replies(chat).single().text.startsWith("About \"Solve this\": 1 image(s)"))
        // Only one chat exists, holding the question and its reply.
        assertEquals(listOf(chat.chatId), db().getAllChats().map { it.id })
        assertEquals(2, db().getChat(chat.chatId)!!.messages.size)
    }

    @Test
    fun replyCanBeRegeneratedCopiedAndShared() {
        val (activity, chat) = openChat("prompt" to "Name a prime")
        waitFor { replies(chat).isNotEmpty() }
        val reply = replies(chat).single().text
        val holder = chat.recycler.findViewHolderForAdapterPosition(1) as MessageViewHolder

        // The copy control puts the reply text on the system clipboard as the first item of the
        // primary clip.
        holder.copyLayout.performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals(reply, clipboard.primaryClip!!.getItemAt(0).text.toString())

        holder.shareLayout.performClick()
        // Sharing starts a chooser whose wrapped intent carries the reply as EXTRA_TEXT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(reply, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // The reaction control regenerates: the stub sees the prompt prefixed with "regenerate ",
        // a second credit is spent (4 to 3), and the stored chat grows to three messages.
        holder.reactionLayout.performClick()
        waitFor { replies(chat).size == 2 }
        assertTrue(replies(chat)[1].text.startsWith("About \"regenerate Name a prime\""))
        assertEquals(3, credits)
        assertEquals(3, db().getChat(chat.chatId)!!.messages.size)
    }

    @Test
    fun failedCallLeavesTheHistoryAsItWas() {
        // Binding port 0 takes a free loopback port, and closing the socket at once leaves nothing
        // listening, so connections to it are refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val backend = System.getProperty("studi.apiBaseUrl")
        // The client keeps the base URL it reads when it is built, so the property is swapped only
        // around this constructor and restored for later clients.
        System.setProperty("studi.apiBaseUrl", "http://${InetAddress.getLoopbackAddress().hostAddress}:$closedPort/")
        val offline = GeminiRestClient(context)
        System.setProperty("studi.apiBaseUrl", backend)
        // A prior user turn is seeded to show that a failed send neither adds the lost question
        // nor drops earlier entries.
        offline.history.add(GeminiContent("user", listOf(GeminiPart("earlier"))))

        assertTrue(runBlocking { offline.sendMessage("lost question", null) }.isFailure)
        assertEquals(listOf("earlier"), offline.history.map { it.parts[0].text })

        val online = GeminiRestClient(context)
        val answer = runBlocking { online.sendMessage("first", null) }.getOrThrow()
        // After two successful sends the second question is the third content sent, which the
        // stub's reply names as turn 3.
        assertTrue(runBlocking { online.sendMessage("second", null) }.getOrThrow().contains("turn 3"))
        // Each success appends the user turn and then the model turn, so history alternates user
        // and model.
        assertEquals(listOf("user", "model", "user", "model"), online.history.map { it.role })
        assertEquals(answer, online.history[1].parts[0].text)
    }

    @Test
    fun dailyCreditsAreGrantedOnceAndNeverGoBelowZero() {
        val manager = CreditManager(context)
        // The first grant of the day returns true and the second false, and the balance stays at
        // 5.
        assertTrue(manager.grantDailyCredits())
        assertFalse(manager.grantDailyCredits())
        assertEquals(5, manager.getCurrentCredits())
        // A deduction larger than the balance fails and leaves it unchanged, so five single
        // deductions still succeed and a sixth fails at 0.
        assertFalse(manager.deductCredit(6))
        repeat(5) { assertTrue(manager.deductCredit(1)) }
        assertFalse(manager.deductCredit(1))
        assertEquals(0, manager.getCurrentCredits())
    }

    @Test
    fun chatsRoundTripThroughTheDatabase() {
        val db = db()
        // Apostrophes in the bot name, the message and the title check that quoted values survive
        // the SQL round trip.
        val id = db.createChat("https://img.example/t.png", "Teacher's pet", "Hi")
        db.addMessage(id, "Q with 'quotes'", "/a.jpg", null, true, false, true)
        db.insertMessage(id, "A", null, null, false, false, false)
        // The short overload is given only text; the assertions expect it stored after the others
        // and marked as sent by the user.
        db.addMessage(id, "note")
        db.updateTitle(id, "It's a title")

        val chat = db.getChatById(id)!!
        assertEquals("It's a title", chat.title)
        assertEquals(Triple("https://img.example/t.png", "Teacher's pet", "Hi"), Triple(chat.imgLink, chat.botName, chat.initialMessage))
        assertEquals(listOf("Q with 'quotes'", "A", "note"), chat.messages.map { it.text })
        assertEquals(listOf(true, false, true), chat.messages.map { it.isSentByUser })
        assertEquals("/a.jpg", chat.messages[0].imagePath)
        assertTrue(chat.messages[0].isTextHidden)
        assertEquals(listOf(id), db.getAllChats().map { it.id })

        // After deletion getChatModel returns null for the id and no chats remain.
        db.deleteChat(id)
        assertNull(db.getChatModel(id))
        assertTrue(db.getAllChats().isEmpty())
    }

    @Test
    fun offlineChatShowsRetryAndClose() {
        // Goes offline before the chat opens, so the connection dialog appears as the screen
        // starts.
        setOnline(false)
        val (activity, chat) = openChat()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Check Internet Connection", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Retrying while still offline shows the dialog again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(again.isShowing)

        // Closing the dialog takes the host back to the home destination and removes the chat
        // fragment.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(again.isShowing)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.homeFragment, host.navController.currentDestination!!.id)
        assertFalse(chat.isAdded)
    }
}
