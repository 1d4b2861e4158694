/*
 * Checks the Explore tab of MainActivity against the bundled explore JSON: the category filter,
 * the category pages, the step-by-step prompt forms and the scan card. data is parsed per test
 * instance from the same asset the app reads, so expected titles and prompts follow that file.
 * openExplore skips the first-launch flow, starts AiBackendStub, builds the activity and taps the
 * Explore entry. Tests then tap rows, fill form steps through answer and read the navigation
 * controller for the destination opened and its prompt argument. Each UI action is followed by
 * idling the main looper, so posted work and navigation have run.
 */
package com.norrania.studi

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.norrania.studi.adapter.TitleAdapter
import com.norrania.studi.data.prompts
import com.norrania.studi.ui.explore.ExploreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * use closes the reader once readText has consumed the asset.
     */
    private val data: prompts = context.assets.open("studi-explore-en.json").bufferedReader()
        .use { Gson().fromJson(it.readText(), prompts::class.java) }
    /**
     * Set by openExplore; nav and deviceBack need it to have run first.
     */
    private lateinit var activity: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity with the Explore tab shown; returns the tab's view. */
    private fun openExplore(): View {
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit()
        com.norrania.studi.stub.AiBackendStub.start() // up before any screen opens the chat: the client keeps its base URL
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.explore).performClick()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<ExploreFragment>().single().requireView()
    }

    private fun nav(): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun tapItem(list: RecyclerView, position: Int) {
        // The row must already be laid out: findViewHolderForAdapterPosition returns null for rows
        // off screen, which is why the letter test scrolls first.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun answer(step: View, text: String) {
        // A step holds either a one-line field or a multi-line field. setText returns Unit, so the
        // elvis branch runs only when the one-line field is absent.
        step.findViewById<EditText>(R.id.inputEditText)?.setText(text)
            ?: step.findViewById<EditText>(R.id.setMultipleInputLayout).setText(text)
        step.findViewById<View>(R.id.nextButtonExpand).performClick()
        idle()
    }

    @Test
    fun exploreShowsTheCategoriesOfTheExploreFileAndOpensACategoryPage() {
        val view = openExplore()
        // The filter starts with All followed by every category title except the first, so
        // category 0 gets no filter entry.
        val titles = listOf("All") + data.prompt_category.drop(1).map { it.main_title }
        val filter = view.findViewById<RecyclerView>(R.id.filterPromptsRecyclerView)
        assertEquals(titles, (filter.adapter as TitleAdapter).titles)
        assertEquals(data.prompt_category[1].main_title, view.findViewById<TextView>(R.id.titleText1).text.toString())
        // The numbered title views show the categories of the same index, checked here at 1 and 8.
        assertEquals(data.prompt_category[8].main_title, view.findViewById<TextView>(R.id.titleText8).text.toString())

        // Tapping filter entry 1 opens category 1's page in place of the all-categories layout.
        tapItem(filter, 1)
        val boxes = data.prompt_category[1].prompt_boxes
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pinnedCardLayout).visibility)
        assertEquals(boxes[0].title, view.findViewById<TextView>(R.id.pinnedCardTitle).text.toString())
        // The first prompt box fills the pinned card and the rest fill the list, hence the box
        // count minus one.
        assertEquals(boxes.size - 1, view.findViewById<RecyclerView>(R.id.categoryRecyclerView).adapter!!.itemCount)
        assertEquals(View.GONE, view.findViewById<View>(R.id.allCategoriesLayout).visibility)
    }

    @Test
    fun aPromptWithTwoStepsFillsBothAndOpensTheChat() {
        val view = openExplore()
        // The card opens a two-step form: a text step and then a number step.
        view.findViewById<View>(R.id.cardView).performClick()
        val step = view.findViewById<View>(R.id.circleCarousel)
        answer(step, "Photosynthesis")
        assertFalse(step.findViewById<View>(R.id.nextButtonExpand).isEnabled) // the number step waits for its answer
        // Answering the number step with 7 completes the form, and the chat opens with both
        // answers filled into the template.
        answer(step, "7")
        assertEquals(R.id.chatFragment, nav().currentDestination!!.id)
        assertEquals(
            "Photosynthesis: explain this topic clearly for a student in grade 7, with one example.",
            nav().currentBackStackEntry!!.arguments!!.getString("prompt")
        )
        // Back on Explore, the form closed: a text step after that number step takes letters again
        nav().popBackStack(); idle()
        // Closing the form resets it; the first idea of row 8 then opens a form whose first step
        // is text.
        step.findViewById<View>(R.id.closeButton).performClick()
        tapItem(view.findViewById(R.id.ideasRecyclerView_8), 0)
        assertEquals(InputType.TYPE_CLASS_TEXT, step.findViewById<EditText>(R.id.inputEditText).inputType)
    }

    @Test
    fun equalAnswersFillEveryTokenThroughTextNumberChoiceAndLongTextSteps() {
        val view = openExplore()
        tapItem(view.findViewById(R.id.ideasRecyclerView_8), 0)
        // Giving 10 to the text step, the number step and later the long-text step checks that
        // equal answers still fill each token once.
        answer(view.findViewById(R.id.circleCarousel), "10")
        answer(view.findViewById(R.id.circleCarousel), "10")
        val choice = view.findViewById<View>(R.id.multiChoiceLayout)
        // Choice position 2 supplies the "advanced" level seen in the expected prompt.
        tapItem(choice.findViewById(R.id.multiChoiceRecyclerView), 2)
        choice.findViewById<View>(R.id.nextButtonExpand).performClick()
        answer(view.findViewById(R.id.calibrateLayout), "10")
        assertEquals(
            "10: write 10 practice questions at advanced level. Notes: 10",
            nav().currentBackStackEntry!!.arguments!!.getString("prompt")
        )
    }

    @Test
    fun aLastChoiceEqualToTheTypedAnswerFillsBothTokens() {
        val view = openExplore()
        val row = view.findViewById<RecyclerView>(R.id.ideasRecyclerView_3)
        // Scrolling first makes sure the holder for position 1 exists before it is tapped.
        row.scrollToPosition(1); idle()
        tapItem(row, 1) // Write a letter: its purpose, then a tone
        answer(view.findViewById(R.id.circleCarousel), "formal")
        val choice = view.findViewById<View>(R.id.multiChoiceLayout)
        // Choice 0 equals the typed "formal", and the expected prompt shows both the purpose token
        // and the tone token filled with it.
        tapItem(choice.findViewById(R.id.multiChoiceRecyclerView), 0)
        choice.findViewById<View>(R.id.nextButtonExpand).performClick()
        idle()
        assertEquals("formal: write a short letter for this purpose in a formal tone.", nav().currentBackStackEntry!!.arguments!!.getString("prompt"))
    }

    @Test
    fun anImageStepPicksFromTheGalleryAndOpensTheChatWithTheImageAndEarlierAnswers() {
        val view = openExplore()
        tapItem(view.findViewById(R.id.ideasRecyclerView_6), 0)
        answer(view.findViewById(R.id.circleCarousel), "use fractions")
        val step = view.findViewById<View>(R.id.image_input_Layout)
        // The scan control starts a pick for result on the external images content URI.
        step.findViewById<View>(R.id.scanImageLayout).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        val image = Uri.parse("content://media/external/images/media/7")
        // The picked URI is fed back as the activity result for that same intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        step.findViewById<View>(R.id.nextButtonExpand).performClick()
        idle()
        val args = nav().currentBackStackEntry!!.arguments!!
        assertEquals("Solve the problem in the attached image step by step. Keep in mind: use fractions", args.getString("prompt"))
        // The image travels to the chat as the string form of its URI under the "Image" argument.
        assertEquals(image.toString(), args.getString("Image"))
    }

    @Test
    fun pasteFillsTheLongTextFieldFromTheClipboard() {
        val view = openExplore()
        tapItem(view.findViewById(R.id.ideasRecyclerView_1), 0)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("notes", "Cells divide by mitosis."))
        val step = view.findViewById<View>(R.id.calibrateLayout)
        assertFalse(step.findViewById<View>(R.id.nextButtonExpand).isEnabled) // empty: can't go on
        // Tapping the paste container copies the clipboard's plain text into the multi-line field,
        // which enables the next button.
        step.findViewById<View>(R.id.multipleFileContainer).performClick()
        assertEquals("Cells divide by mitosis.", step.findViewById<EditText>(R.id.setMultipleInputLayout).text.toString())
        assertTrue(step.findViewById<View>(R.id.nextButtonExpand).isEnabled)
        // Nothing copied: the typed text stays
        clipboard.clearPrimaryClip()
        step.findViewById<EditText>(R.id.setMultipleInputLayout).setText("typed")
        // With the clipboard cleared, paste leaves the typed text as it is.
        step.findViewById<View>(R.id.multipleFileContainer).performClick()
        assertEquals("typed", step.findViewById<EditText>(R.id.setMultipleInputLayout).text.toString())
    }

    @Test
    fun theScanCardAsksForTheCameraThenOpensItWithTheCategoryPrompt() {
        val view = openExplore()
        // Without the permission the scan card only requests CAMERA and the destination stays
        // home.
        view.findViewById<View>(R.id.scanSummarizeRecyclerView_1).performClick()
        idle()
        assertEquals(R.id.homeFragment, nav().currentDestination!!.id)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        // The grant is recorded on the application shadow before the result reaches the activity,
        // so later permission checks see it and the camera opens.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(R.id.cameraFragment, nav().currentDestination!!.id)
        // The scan category is found by its type, and its first box's prompt_format is the prompt
        // handed to the camera.
        val scan = data.prompt_category.first { it.type == "prompt_scan_summarize" }
        assertEquals(scan.prompt_boxes[0].prompt_format, nav().currentBackStackEntry!!.arguments!!.getString("prompt"))
        // The device's Back closes the camera over the tab; on the tab itself it ends the app
        deviceBack()
        assertEquals(R.id.homeFragment, nav().currentDestination!!.id)
        // The pager is still on item 2, the Explore tab opened at the start.
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertFalse(activity.isFinishing)
        deviceBack()
        assertTrue(activity.isFinishing)
    }

    /** Back as the device sends it: down and up through the activity's key dispatch. */
    private fun deviceBack() {
        // Both the down and the up event go through the activity, as a hardware key would.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }
}
