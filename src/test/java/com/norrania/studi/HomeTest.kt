/*
 * Robolectric tests of the Home screen inside MainActivity. Each test goes through launch, which
 * sets the JVM default locale, marks the user as returning, starts the AI backend stub, builds
 * MainActivity and picks out its single HomeFragment. teacherTitles lays out the teacher list by
 * hand so its rows exist, and the tests then click rows and type into step forms. They check the
 * English list against the explore asset (also for Swedish), the chat count, the overlay and Back,
 * and the prompt handed to the chat. The @After hook resets the locale, since Locale.setDefault
 * changes it for every later test in the JVM.
 */
package com.norrania.studi

import android.content.Context
import android.os.Looper
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.norrania.studi.data.prompts
import com.norrania.studi.ui.home.HomeFragment
import database.ChatDatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Read when the test instance is built, before launch changes it; JUnit builds one instance
     * per test, so each test gets back the locale it started with.
     */
    private val saved = Locale.getDefault()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun restore() = Locale.setDefault(saved)

    /**
     * Order matters: the locale is set before the activity is built so its resources and the
     * localized teacher list follow it, and the flag is committed synchronously before
     * MainActivity reads it, since MainActivityTest shows that a first launch leaves for
     * onboarding instead.
     */
    private fun launch(locale: Locale): Pair<MainActivity, HomeFragment> {
        Locale.setDefault(locale)
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit()
        com.norrania.studi.stub.AiBackendStub.start() // up before any screen opens the chat: the client keeps its base URL
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work posted to the main thread so the fragments are attached before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle()
        // single() throws if there is no HomeFragment or more than one, so a missing Home screen
        // fails here.
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        return activity to home
    }

    private fun teacherTitles(home: HomeFragment): List<String> {
        val list = home.requireView().findViewById<RecyclerView>(R.id.explore_prompts_list)
        // A RecyclerView has no child rows until it is measured and laid out. measure(0, 0) passes
        // UNSPECIFIED specs, and the 3000 x 400 layout gives room for the rows the tests read.
        // Only the rows bound in that area count.
        list.measure(0, 0); list.layout(0, 0, 3000, 400)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.buttonTitle).text.toString() }
    }

    /**
     * Drains main-looper tasks such as navigation posted by a click or focus change, which the
     * destination checks wait for.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // In English the explore file's "Talk to an AI Teacher" category replaces Home's own list.
    private fun englishTeachers() = Gson().fromJson(context.assets.open("studi-explore-en.json").reader(), prompts::class.java)
        .prompt_category.first { it.main_title == "Talk to an AI Teacher" }.prompt_boxes.map { it.title }

    @Test
    fun homeShowsTeachersAndChatCountAndTheInputOpensTheChat() {
        // Two chats are stored before launch so Home reads a count of 2 when it opens.
        val db = ChatDatabaseHelper(context, "chats.db", null, 6)
        db.createChat(null, null, null); db.createChat(null, null, null)
        val (activity, home) = launch(Locale.US)
        assertEquals(englishTeachers(), teacherTitles(home))
        val root = home.requireView()
        assertEquals("2", root.findViewById<TextView>(R.id.cre_num).text.toString())
        val overlay = root.findViewById<View>(R.id.main_frame)
        // performClick returns true only when a click listener ran, so this shows cred_box is
        // wired.
        assertTrue(root.findViewById<View>(R.id.cred_box).performClick())
        assertEquals(View.VISIBLE, overlay.visibility)
        // Back reaches the key listener through the focused root, as HomeFragment.onResume asks for
        // (the page's first layout here comes after onResume, which leaves nothing focused)
        root.requestFocus()
        // Only an ACTION_UP event is sent, and the next assertion shows that alone closes the
        // overlay.
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(View.GONE, overlay.visibility)
        // Back closed the overlay without leaving Home.
        assertEquals(R.id.homeFragment, Navigation.findNavController(activity, android.R.id.content).currentDestination!!.id)
        // Focus alone, with no typing, is what takes the user to the chat once the looper runs.
        root.findViewById<View>(R.id.user_input).requestFocus()
        idle()
        assertEquals(R.id.chatFragment, Navigation.findNavController(activity, android.R.id.content).currentDestination!!.id)
    }

    @Test
    fun unknownLanguageFallsBackToEnglish() {
        // Swedish has no teacher list of its own, so the English one is expected.
        val (_, home) = launch(Locale("sv", "SE"))
        assertEquals(englishTeachers(), teacherTitles(home))
    }

    @Test
    fun tappingATeacherWithoutStepsOpensItsChat() {
        val (activity, home) = launch(Locale.US)
        // Called only for its layout pass, so that getChildAt(0) below has a row to click.
        teacherTitles(home)
        home.requireView().findViewById<RecyclerView>(R.id.explore_prompts_list).getChildAt(0).performClick()
        idle()
        val nav = Navigation.findNavController(activity, android.R.id.content)
        assertEquals(R.id.chat_detail_view, nav.currentDestination!!.id)
        // The first English teacher has no steps, so its prompt reaches the chat as the "prompt"
        // argument at once.
        assertTrue(nav.currentBackStackEntry!!.arguments!!.getString("prompt")!!.startsWith("You are a patient math teacher."))
    }

    @Test
    fun anEmptyEssayStepCantBeSent() {
        val (_, home) = launch(Locale.GERMANY)
        // Row index 2 is the German essay teacher; its title holds a line break before the
        // subject.
        assertEquals("Ask \nAufsatz", teacherTitles(home)[2])
        home.requireView().findViewById<RecyclerView>(R.id.explore_prompts_list).getChildAt(2).performClick()
        val form = home.requireView().findViewById<View>(R.id.dialog_box_item_long)
        val send = form.findViewById<TextView>(R.id.on_ready_logo_0)
        assertEquals(View.VISIBLE, form.visibility)
        // Send stays disabled while the long input is empty.
        assertFalse(send.isEnabled)
        form.findViewById<EditText>(R.id.user_input_long).setText("My essay")
        assertTrue(send.isEnabled)
        // The next step has another form: only that one shows
        send.performClick()
        assertEquals(View.GONE, form.visibility)
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.dialog_box_item_multi).visibility)
    }

    @Test
    fun germanTeachersAndTheTwoStepFormFillsBothTokensAndBackRedoesTheFirstAnswer() {
        val (activity, home) = launch(Locale.GERMANY)
        assertEquals("Teacher \nMathematik", teacherTitles(home).first())
        val root = home.requireView()
        // The tap alone runs the picked prompt: a stepped one opens its form
        root.findViewById<RecyclerView>(R.id.explore_prompts_list).getChildAt(0).performClick()
        val form = root.findViewById<View>(R.id.dialog_box_item_1)
        val input = form.findViewById<EditText>(R.id.user_input_1)
        val send = form.findViewById<TextView>(R.id.on_ready_logo_0)
        assertEquals(View.VISIBLE, form.visibility)
        assertFalse(send.isEnabled)
        // Typing and then clearing shows that the button turns off again, not just on once.
        input.setText("x"); input.setText("")
        assertFalse(send.isEnabled)

        input.setText("fractions"); send.performClick()
        // After the first answer, the same form shows the second question.
        assertEquals("In welcher Klasse bist du?", form.findViewById<TextView>(R.id.dialog_run_text_box_item1).text.toString())
        // next_button_1 takes the user back to the first step, as the test name says.
        form.findViewById<TextView>(R.id.next_button_1).performClick()
        // The class step uses a number keyboard, and going back restores text input.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.inputType) // back from the number step, letters again
        // "decimals" replaces the earlier "fractions", and "5" answers the class step.
        input.setText("decimals"); send.performClick()
        input.setText("5"); send.performClick()
        idle()

        val nav = Navigation.findNavController(activity, android.R.id.content)
        assertEquals(R.id.chat_detail_view, nav.currentDestination!!.id)
        // Both tokens are filled, and the topic is the redone answer, which shows the back step
        // overwrote the first one.
        assertEquals(
            "Du bist ein geduldiger Mathelehrer. Erkläre decimals für eine Schülerin der Klasse 5, mit einem Rechenbeispiel.",
            nav.currentBackStackEntry!!.arguments!!.getString("prompt")
        )
        assertEquals(View.GONE, form.visibility)
    }
}
