/*
 * Builds the Explore screen: it reads language-specific JSON assets of prompt categories, fills
 * eight horizontal rows with an adapter chosen by each category's type string, and fills a filter
 * strip whose labels call showCategory to show one category in a single focused list. Picking a
 * prompt can open a multi-step overlay, where showInputDialog draws dialogs[step] and listener
 * classes receive this fragment, the layout, the dialogs and a shared query holder. A finished
 * prompt reaches the chat screen through openChatWithPrompt as a Bundle. The shared state is step,
 * imageUris, promptCategories and filterLabels, which the setup passes and the listeners all read.
 * The fragment also handles the camera permission, an image picker, a credit dialog and ad revenue
 * logging.
 */
package com.norrania.studi.ui.explore

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAdView
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrania.studi.ConnectionRetryClickListener
import com.norrania.studi.FinishDialogClickListener
import com.norrania.studi.MainActivity
import com.norrania.studi.R
import com.norrania.studi.SubscribeDialog
import com.norrania.studi.adapter.CardTextPromptAdapter
import com.norrania.studi.adapter.ImageCardAdapter
import com.norrania.studi.adapter.ImageTextAdapter
import com.norrania.studi.adapter.MultiChoiceAdapter
import com.norrania.studi.adapter.PromptBoxAdapter
import com.norrania.studi.adapter.PromptBoxCardAdapter
import com.norrania.studi.adapter.SubjectCardAdapter
import com.norrania.studi.adapter.SubjectCardListAdapter
import com.norrania.studi.adapter.TextPromptAdapter
import com.norrania.studi.adapter.TitleAdapter
import com.norrania.studi.adapter.TitleCardAdapter
import com.norrania.studi.adapter.TitleCardListAdapter
import com.norrania.studi.data.CreditManager
import com.norrania.studi.data.Dialog
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.data.PromptCategory
import com.norrania.studi.data.prompts
import com.norrania.studi.ui.chat.ChatController

import app.ads.BackKeyListener
import app.ads.ButtonEnableTextWatcher
import app.ads.ClickDispatcher
import app.ads.InputClickListener
import app.ads.MultiChoiceSelectionListener
import app.analytics.FirebaseAnalyticsHolder
import app.explore.clicks.OverlayDismissListener
import clicks.PinnedPromptSelectListener
import clicks.PromptClickListener
import app.explore.clicks.PromptOpenListener
import app.explore.clicks.PromptSelectRouter
import clicks.ScanCardClickListener
import clicks.StepBackListener
import callbacks.ChatFragmentHost
import app.onboarding.ClickActionListener

import java.io.InputStream
import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * Implements ChatFragmentHost through onAction, which runs a selected prompt, and
 * MaxAdRevenueListener through onAdRevenuePaid, which forwards ad revenue to analytics.
 */
class ExploreFragment : Fragment(), ChatFragmentHost, MaxAdRevenueListener {

    /**
     * Created in onCreateView around the inflated root and the fullscreen overlay, and set back to
     * null in onDestroyView, so it is non-null only while the fragment has a view.
     */
    var binding: ChatController? = null
    /**
     * The fullscreen overlay, assigned in onViewCreated; showInputDialog makes it visible, so that
     * method must not run before the view exists.
     */
    lateinit var overlayer: FrameLayout
    /**
     * Zero-based index into the dialogs list that showInputDialog draws and that
     * updateStepIndicators highlights; this class only resets it to 0 in onViewCreated, and the
     * step listeners it passes itself to read it.
     */
    var step = 0
    /**
     * The prompt onAction runs; this class reads it but never assigns it, so something else must
     * set it before a RUN_PROMPT action arrives, or onAction shows an error toast.
     */
    var selectedPrompt: PromptBoxe? = null
    val pendingItems = arrayListOf<String>()
    lateinit var maxAdView: MaxAdView
    /**
     * Holds at most one image: the picker callback clears the list before adding, and
     * openChatWithPrompt sends the URI at position 0.
     */
    val imageUris = arrayListOf<Uri>()
    /**
     * Next button of the image step, kept in a field so the picker callback, which runs outside
     * showInputDialog, can enable it once an image arrives.
     */
    var imageNextButton: TextView? = null
    var query = ""
    /**
     * Categories from the last parse; setupCategories and setupCategoryRow both overwrite it, and
     * showCategory matches filter labels against their main_title values.
     */
    var promptCategories: List<PromptCategory>? = null
    /**
     * Backs the filter strip's TitleAdapter, which is given this same list, so clearing and
     * refilling it here changes what that adapter holds. Its contents are "All" followed by every
     * category title except the first.
     */
    val filterLabels = arrayListOf<String>()
    /**
     * Reset to false in onViewCreated and again in openChatWithPrompt before navigating.
     */
    var pendingImage: Boolean? = null
    // The step fields' text watchers: a step shown again swaps its field's watcher, so none pile up.
    private var inputWatcher: TextWatcher? = null
    private var longInputWatcher: TextWatcher? = null

    /**
     * Rebuilt on each setup call that gets far enough; whichever TitleAdapter is created last is
     * the one the filter strip shows.
     */
    lateinit var adapterFilter: TitleAdapter
    /**
     * First two characters of the default locale string; for example "es_ES" gives "es". This code
     * picks which asset files setupCategories and readPromptsJson read.
     */
    var languageCode: String? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * The "subs" preferences file, assigned in onCreateView; showCategory reads it and
     * showCreditDialog writes to it.
     */
    lateinit var preferences: SharedPreferences

    /**
     * Registered while the fragment is being constructed, as activity-result launchers must be
     * registered before the fragment is started.
     */
    val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data?.data != null) {
                val uri = result.data?.data
                // Clearing first makes a second pick replace the first, so the list never holds
                // more than one URI.
                imageUris.clear()
                imageUris.add(uri!!)

                // Matches showInputDialog's image branch, which turns this button on only when
                // imageUris is not empty.
                imageNextButton?.alpha = 1f
                imageNextButton?.isClickable = true
                imageNextButton?.isEnabled = true
            }
        }

    // The scan cards open the camera once CAMERA is granted; a denial stays on Explore.
    private var cameraBundle: Bundle? = null
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) findNavController().navigate(R.id.cameraFragment, cameraBundle)
        }

    /**
     * When CAMERA is already granted it goes straight to the camera destination; otherwise it
     * saves the bundle and requests the permission, and the launcher callback navigates later if
     * access is granted.
     */
    fun openCamera(bundle: Bundle) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            findNavController().navigate(R.id.cameraFragment, bundle)
        } else {
            cameraBundle = bundle
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Called with a filter label. "All" hides the single-category views and shows the rows again.
     * Any other label is looked up in promptCategories by main_title, and that category's type
     * decides the layout manager and adapter of the focused list, plus whether the pinned card or
     * the scan card shows.
     */
    fun showCategory(categoryName: String) {
        val categoryRecyclerView = view?.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        val categorySubtitle = view?.findViewById<TextView>(R.id.categorySubtitle)
        val categoryTitle = view?.findViewById<TextView>(R.id.categoryTitle)
        val allCategoriesLayout = view?.findViewById<LinearLayout>(R.id.allCategoriesLayout)

        // The literal must match the "All" label that the setup methods insert at position 0 of
        // filterLabels.
        if (categoryName != "All") {
            allCategoriesLayout?.visibility = View.GONE
            categoryRecyclerView?.visibility = View.VISIBLE
            categorySubtitle?.visibility = View.VISIBLE
            categoryTitle?.visibility = View.VISIBLE
            // Any exception in the lookup, such as prompt_boxes[0] on an empty scan category, is
            // logged here, which can leave the views partly updated.
            try {
                val categories = promptCategories
                if (categories != null) {
                    // The loop does not stop at the first match, so if two categories share a
                    // title, both are applied in order and the later one's views remain.
                    for (category in categories) {
                        if (category.main_title == categoryName) {
                            categoryTitle?.text = categoryName
                            categorySubtitle?.text = category.main_subtitle
                            // Each branch hides the pinned card and/or the scan card it does not
                            // use, because an earlier selection may have left them visible.
                            when (category.type) {
                                "circle_carousel" -> {
                                    // Three-column grid for the circle layout.
                                    categoryRecyclerView?.layoutManager = GridLayoutManager(requireContext(), 3)
                                    view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.GONE
                                    view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.GONE
                                    if (category.prompt_boxes.isNotEmpty()) {
                                        categoryRecyclerView?.visibility = View.VISIBLE
                                        categoryRecyclerView?.adapter = ImageTextAdapter(
                                            category.prompt_boxes as ArrayList<PromptBoxe>,
                                            PromptSelectRouter(this, 5)
                                        )
                                    } else {
                                        categoryRecyclerView?.visibility = View.GONE
                                    }
                                }

                                "carousel_slider_enhanced" -> {
                                    categoryRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                                    view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.GONE
                                    view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.GONE
                                    if (category.prompt_boxes.isNotEmpty()) {
                                        categoryRecyclerView?.visibility = View.VISIBLE
                                        categoryRecyclerView?.adapter = TitleCardListAdapter(
                                            category.prompt_boxes as ArrayList<PromptBoxe>,
                                            PromptSelectRouter(this, 4)
                                        )
                                    } else {
                                        categoryRecyclerView?.visibility = View.GONE
                                    }
                                }

                                "carousel_square_with_pinned_top_item" -> {
                                    // Two-column grid; the first box goes to the pinned card and
                                    // the rest go to the grid.
                                    categoryRecyclerView?.layoutManager = GridLayoutManager(requireContext(), 2)
                                    // A copy, so that removing the pinned item below does not
                                    // shorten the category's own prompt_boxes list.
                                    val boxes = ArrayList<PromptBoxe>()
                                    view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.GONE
                                    if (category.prompt_boxes.isNotEmpty()) {
                                        categoryRecyclerView?.visibility = View.VISIBLE
                                        boxes.addAll(category.prompt_boxes)
                                        // The first box becomes the pinned card. For example, a
                                        // category with 5 boxes shows 1 pinned card and 4 grid
                                        // items.
                                        val item = boxes[0]
                                        view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.VISIBLE
                                        view?.findViewById<TextView>(R.id.pinnedCardTitle)?.text = item.title
                                        view?.findViewById<TextView>(R.id.pinnedCardSubtitle)?.text = item.subtitle

                                        val colorCode = item.color_code
                                        // A null or empty color is skipped. Color.parseColor
                                        // throws IllegalArgumentException for strings it does not
                                        // recognise, and that is caught so the card keeps its
                                        // current background.
                                        if (!colorCode.isNullOrEmpty()) {
                                            try {
                                                val color = Color.parseColor(colorCode)
                                                view?.findViewById<CardView>(R.id.pinnedCardLayout)?.setCardBackgroundColor(color)
                                            } catch (e: IllegalArgumentException) {
                                                Log.e("ColorParseError", "Invalid color string: $colorCode", e)
                                            }
                                        }

                                        val pinnedImage = view?.findViewById<ImageView>(R.id.pinnedCardImage)
                                        // Glide loads the image asynchronously into the pinned
                                        // image view; if that view is missing, the !! throws and
                                        // the outer catch logs it.
                                        Glide.with(requireContext())
                                            .load(item.image_url)
                                            .into(pinnedImage!!)

                                        view?.findViewById<CardView>(R.id.pinnedCardView)?.setOnClickListener(
                                            PromptClickListener(this, item, 3)
                                        )

                                        // Removed after the pinned card's listener has captured
                                        // the item, so the pinned prompt does not appear again in
                                        // the grid.
                                        boxes.removeAt(0)
                                        categoryRecyclerView?.adapter = TextPromptAdapter(
                                            boxes,
                                            PinnedPromptSelectListener(this, item)
                                        )
                                    } else {
                                        categoryRecyclerView?.visibility = View.GONE
                                    }
                                }

                                "prompt_scan_summarize" -> {
                                    // Both branches show the scan card with the first box's
                                    // prompt_format; they differ only in the int passed to
                                    // ScanCardClickListener, which is 0 when credits are non-zero
                                    // and 1 when there are none.
                                    if (CreditManager(requireContext()).getCurrentCredits() != 0) {
                                        view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.VISIBLE
                                        view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.GONE
                                        categoryRecyclerView?.visibility = View.GONE
                                        categorySubtitle?.text = ""
                                        val bundle = Bundle()
                                        // Needs at least one box; an empty list throws
                                        // IndexOutOfBoundsException, which the surrounding catch
                                        // logs.
                                        bundle.putString("prompt", category.prompt_boxes[0].prompt_format)
                                        view?.findViewById<CardView>(R.id.scanSummarizeCard)?.setOnClickListener(
                                            ScanCardClickListener(this, bundle, 0)
                                        )
                                    } else {
                                        preferences.getBoolean("isBought", false)
                                        // The subscription result is not used; the scan card is always shown.
                                        if (true) {
                                            view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.VISIBLE
                                            view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.GONE
                                            categoryRecyclerView?.visibility = View.GONE
                                            categorySubtitle?.text = ""
                                            val bundle = Bundle()
                                            bundle.putString("prompt", category.prompt_boxes[0].prompt_format)
                                            view?.findViewById<CardView>(R.id.scanSummarizeCard)?.setOnClickListener(
                                                ScanCardClickListener(this, bundle, 1)
                                            )
                                        } else {
                                            showCreditDialog(1)
                                        }
                                    }
                                }

                                "prompt_carousel_std" -> {
                                    categoryRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                                    view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.GONE
                                    view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.GONE
                                    if (category.prompt_boxes.isNotEmpty()) {
                                        categoryRecyclerView?.visibility = View.VISIBLE
                                        categoryRecyclerView?.adapter = ImageCardAdapter(
                                            category.prompt_boxes as ArrayList<PromptBoxe>,
                                            PromptSelectRouter(this, 3)
                                        )
                                    } else {
                                        categoryRecyclerView?.visibility = View.GONE
                                    }
                                }

                                "carousel_with_pinned_top_item" -> {
                                    // Vertical list under a pinned card, the list counterpart of
                                    // the square-grid pinned layout.
                                    categoryRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                                    val boxes = ArrayList<PromptBoxe>()
                                    view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.GONE
                                    if (category.prompt_boxes.isNotEmpty()) {
                                        boxes.addAll(category.prompt_boxes)
                                        val item = boxes[0]
                                        view?.findViewById<TextView>(R.id.pinnedCardTitle)?.text = item.title
                                        view?.findViewById<TextView>(R.id.pinnedCardSubtitle)?.text = item.subtitle

                                        val colorCode = item.color_code
                                        if (!colorCode.isNullOrEmpty()) {
                                            try {
                                                val color = Color.parseColor(colorCode)
                                                view?.findViewById<CardView>(R.id.pinnedCardLayout)?.setCardBackgroundColor(color)
                                            } catch (e: IllegalArgumentException) {
                                                Log.e("ColorParseError", "Invalid color string: $colorCode", e)
                                            }
                                        }

                                        val pinnedImage = view?.findViewById<ImageView>(R.id.pinnedCardImage)
                                        Glide.with(requireContext())
                                            .load(item.image_url)
                                            .into(pinnedImage!!)

                                        view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.VISIBLE
                                        view?.findViewById<CardView>(R.id.pinnedCardView)?.setOnClickListener(
                                            PromptClickListener(this, item, 2)
                                        )

                                        // Drops the pinned item before building the list; for
                                        // example, 3 boxes become 1 pinned card and 2 list cards.
                                        boxes.removeAt(0)
                                        categoryRecyclerView?.visibility = View.VISIBLE
                                        categoryRecyclerView?.adapter = PromptBoxCardAdapter(
                                            boxes,
                                            PinnedPromptSelectListener(this, item)
                                        )
                                    } else {
                                        categoryRecyclerView?.visibility = View.GONE
                                    }
                                }

                                "prompt_carousel_large" -> {
                                    categoryRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                                    view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.GONE
                                    view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.GONE
                                    if (category.prompt_boxes.isNotEmpty()) {
                                        categoryRecyclerView?.visibility = View.VISIBLE
                                        categoryRecyclerView?.adapter = SubjectCardListAdapter(
                                            category.prompt_boxes as ArrayList<PromptBoxe>,
                                            PromptSelectRouter(this, 2)
                                        )
                                    } else {
                                        categoryRecyclerView?.visibility = View.GONE
                                    }
                                }

                                else -> {
                                    // Unknown types only switch to a two-column grid, leaving the
                                    // adapter and the pinned and scan cards as the last selection
                                    // set them.
                                    categoryRecyclerView?.layoutManager = GridLayoutManager(requireContext(), 2)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A null exception message is logged as the text "null".
                Log.e("ExploreNull", e.message.toString())
            }
        } else {
            // Restores the all-rows view and hides everything that the single-category branches
            // may have shown.
            view?.findViewById<CardView>(R.id.pinnedCardLayout)?.visibility = View.GONE
            allCategoriesLayout?.visibility = View.VISIBLE
            categoryRecyclerView?.visibility = View.GONE
            categorySubtitle?.visibility = View.GONE
            categoryTitle?.visibility = View.GONE
            view?.findViewById<CardView>(R.id.scanSummarizeCard)?.visibility = View.GONE
        }
    }

    /**
     * Inflates the Explore layout and wraps it in a ChatController together with the fullscreen
     * overlay; the returned view is the controller's root. The layout root must be a
     * ConstraintLayout, or the cast throws ClassCastException.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_explore, container, false)

        val overlayLayout: FrameLayout = view.findViewById(R.id.fullscreenOverlay)
        binding = ChatController(
            8,
            view as ConstraintLayout,
            overlayLayout
        )

        // Loaded here because the activity is available once the view is created; showCategory and
        // showCreditDialog depend on this field being set.
        preferences = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE)

        return binding!!.root as ConstraintLayout
    }

    /**
     * Dropping the controller lets the old views be released; onCreateView builds a new one if the
     * view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Each time the screen returns, it registers itself as MainActivity's current fragment, takes
     * key focus so BackKeyListener receives the back key, and hides the banner.
     */
    override fun onResume() {
        super.onResume()

        (context as? MainActivity)?.currentFragment = this
        // A view's key listener only receives events while the view has focus, so the root is made
        // focusable in touch mode and requests focus before the listener is set.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener(BackKeyListener(this, 4))
        // maxAdView is assigned in onViewCreated, which runs before onResume, so the lateinit
        // field is already set here.
        maxAdView.visibility = View.GONE
    }

    /**
     * Sets currentFragment as soon as the fragment is attached; onResume sets it again whenever
     * the screen comes back.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            context.currentFragment = this
        }
    }


    /**
     * Order matters: languageCode must be set before setupCategories and setupRecyclerViews
     * because both choose asset files from it, and maxAdView and firebaseAnalytics are assigned
     * here for onResume and onAdRevenuePaid. Rows 1 to 6 and 8 are filled twice, first from the
     * ideas file and then from the explore file; row 7 only gets the second pass. The later pass's
     * adapters, headers and promptCategories remain wherever it succeeds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize step & pendingImage
        step = 0
        pendingImage = false
        overlayer = view.findViewById(R.id.fullscreenOverlay)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

        val locale = Locale.getDefault().toString()
        // For example, "en_US" becomes "en", which matches no listed language, so the default
        // files are used.
        languageCode = locale.substring(0, 2)
        maxAdView = view.findViewById(R.id.ads_banner)

        firebaseAnalytics = FirebaseAnalyticsHolder.getAnalytics()

        setupCategories(view, R.id.ideasRecyclerView_1, 1)
        setupCategories(view, R.id.ideasRecyclerView_2, 2)
        setupCategories(view, R.id.ideasRecyclerView_3, 3)
        setupCategories(view, R.id.ideasRecyclerView_4, 4)
        setupCategories(view, R.id.ideasRecyclerView_5, 5)
        setupCategories(view, R.id.ideasRecyclerView_6, 6)
        setupCategories(view, R.id.ideasRecyclerView_8, 8)

        // The offline dialog only warns; setupRecyclerViews still runs after it because the data
        // comes from local assets.
        if (!MainActivity.isInternetAvailable(requireContext())) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setIcon(R.mipmap.ic_launcher)
                .setTitle("Gemini")
                .setMessage("Check Internet Connection")
                .setPositiveButton(
                    "Retry",
                    ConnectionRetryClickListener(this, builder, 3)
                )
                .setNegativeButton(
                    "Close",
                    FinishDialogClickListener(this, 3)
                )
                .show()
        }

        setupRecyclerViews(view)
    }

    /**
     * Second pass over all eight rows, each reading the explore asset through setupCategoryRow,
     * which catches and logs its own failures.
     */
    fun setupRecyclerViews(view: View) {
        setupCategoryRow(view, R.id.ideasRecyclerView_1, 1)
        setupCategoryRow(view, R.id.ideasRecyclerView_2, 2)
        setupCategoryRow(view, R.id.ideasRecyclerView_3, 3)
        setupCategoryRow(view, R.id.ideasRecyclerView_4, 4)
        setupCategoryRow(view, R.id.ideasRecyclerView_5, 5)
        setupCategoryRow(view, R.id.ideasRecyclerView_6, 6)
        setupCategoryRow(view, R.id.ideasRecyclerView_7, 7)
        setupCategoryRow(view, R.id.ideasRecyclerView_8, 8)
    }


    /**
     * Reads and parses the ideas asset again on every call, seven times during onViewCreated. Each
     * call rebuilds filterLabels and the filter adapter, then binds the row only if index is a
     * valid position in the parsed categories.
     */
    fun setupCategories(view: View, recyclerViewId: Int, index: Int) {
        val recyclerView: RecyclerView? = view.findViewById(recyclerViewId)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Five languages have their own ideas file; every other code, including a null
        // languageCode, uses the default file.
        val fileName: String = when (languageCode) {
            "es" -> "ideas-es.json"
            "fr" -> "ideas-fr.json"
            "de" -> "ideas-de.json"
            "nl" -> "ideas-nl.json"
            "pt" -> "ideas-pt.json"
            else -> "app.json"
        }

        // Unlike setupCategoryRow, no try surrounds the read or the parse, so an exception here
        // propagates to onViewCreated.
        val inputStream: InputStream = requireContext().assets.open(fileName)
        val jsonString: String = inputStream.bufferedReader().use { it.readText() }
        val gson = Gson()
        // Gson parses the whole file into one prompts object whose prompt_category list drives
        // everything below.
        val typeToken = TypeToken.get(prompts::class.java)
        val prompts = gson.fromJson(jsonString, typeToken)
        val categoryTitles: List<String> = prompts.prompt_category.map { it.main_title }
        filterLabels.clear()
        filterLabels.addAll(categoryTitles)
        // Worked example: titles [A, B, C] become [All, A, B, C] after the insert, then [All, B,
        // C] after removeAt(1), so the first category never appears as a filter.
        filterLabels.add(0, "All")
        promptCategories = prompts.prompt_category
        filterLabels.removeAt(1)

        adapterFilter = TitleAdapter(filterLabels, PromptSelectRouter(this, 1))

        val filterPromptsRecyclerView = view.findViewById<RecyclerView>(R.id.filterPromptsRecyclerView)
        filterPromptsRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        filterPromptsRecyclerView?.adapter = adapterFilter

        // The ideas file may hold fewer categories than the rows; setupCategoryRow fills those rows.
        if (index >= prompts.prompt_category.size) return
        val boxes = ArrayList<PromptBoxe>()
        // index is used directly as a list position, so row 1 shows the category at position 1,
        // and position 0 is not bound to any row here.
        boxes.addAll(prompts.prompt_category[index].prompt_boxes)

        setCategoryHeader(index, prompts.prompt_category[index].main_title,
            prompts.prompt_category[index].main_subtitle)
        // The row's RecyclerView must exist; the !! throws otherwise.
        bindPromptAdapter(prompts, recyclerView!!, boxes, index)
    }

    /**
     * Same job as setupCategories but reads the explore asset through readPromptsJson, checks that
     * index is within the category list, and catches every exception, so a bad file or index only
     * logs and leaves the row as the first pass left it.
     */
    fun setupCategoryRow(view: View, recyclerViewId: Int, index: Int) {
        val recyclerView: RecyclerView = view.findViewById(recyclerViewId)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val filterPromptsRecyclerView = view.findViewById<RecyclerView>(R.id.filterPromptsRecyclerView)
        filterPromptsRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        try {
            val jsonString = readPromptsJson()
            val gson = Gson()
            val typeToken = TypeToken.get(prompts::class.java)
            val prompts = gson.fromJson(jsonString, typeToken)
            val promptsCats = prompts.prompt_category

            // Assigned before the bounds check, so even an out-of-range call replaces the
            // categories that showCategory will search.
            this.promptCategories = prompts.prompt_category

            val boxes = ArrayList<PromptBoxe>()

            // For example, with 8 categories at positions 0 to 7, index 8 fails this check and is
            // logged as invalid.
            if (index >= 0 && index < promptsCats.size) {
                boxes.addAll(promptsCats[index].prompt_boxes)

                val categoryTitles = prompts.prompt_category.map { it.main_title }
                filterLabels.clear()
                filterLabels.addAll(categoryTitles)
                filterLabels.add(0, "All")
                // Same label rule as in setupCategories: "All" is added first and the first
                // category's title is dropped.
                filterLabels.removeAt(1)

                val mainTitle = promptsCats[index].main_title
                val mainSubtitle = promptsCats[index].main_subtitle

                setCategoryHeader(
                    index,
                    mainTitle,
                    mainSubtitle
                )

                bindPromptAdapter(prompts, recyclerView, boxes, index)

                // The filter adapter and its router are rebuilt on every in-range call, and the
                // last one built is what the strip shows.
                adapterFilter = TitleAdapter(
                    filterLabels,
                    PromptSelectRouter(this, 0)
                )
                filterPromptsRecyclerView?.adapter = adapterFilter
            } else {
                Log.e("ExploreFragment", "Invalid index: $index for promptsCats size: ${promptsCats.size}")
            }
        } catch (e: Exception) {
            // Covers a missing asset, malformed JSON and the index errors inside
            // bindPromptAdapter; the message is logged and nothing is rethrown.
            Log.e("ExploreException", e.message.toString())
        }
    }

    /**
     * Picks the explore asset for the current language, with the English file as the default, and
     * returns its whole text; use closes the reader even if reading fails.
     */
    fun readPromptsJson(): String {
        val fileName = when (languageCode) {
            "es" -> "studi-explore-es.json"
            "fr" -> "studi-explore-fr.json"
            "de" -> "studi-explore-de.json"
            "nl" -> "studi-explore-nl.json"
            "pt" -> "studi-explore-pt.json"
            else -> "studi-explore-en.json"
        }
        return requireContext().assets.open(fileName).bufferedReader().use { it.readText() }
    }


    /**
     * Binds one row by its category's type. The pinned types fill a card found by fixed view ids
     * from the first box and then remove that box from the caller's list, so boxes is changed in
     * place. Because those ids are fixed, a later category of the same pinned type overwrites the
     * card. A type not listed sets no adapter.
     */
    fun bindPromptAdapter(
        prompts: prompts,
        recyclerView: RecyclerView,
        boxes: ArrayList<PromptBoxe>,
        index: Int
    ) {
        when (prompts.prompt_category[index].type) {
            "carousel_with_pinned_top_item" -> {
                // Requires a non-empty list; an empty one throws IndexOutOfBoundsException, which
                // setupCategoryRow catches and setupCategories does not.
                val item = boxes[0]
                view?.findViewById<TextView>(R.id.titleCardLayoutTitle)?.text = item.title
                view?.findViewById<TextView>(R.id.titleCardLayoutSubtitle)?.text = item.subtitle

                // Set background color
                val colorCode = boxes[0].color_code
                if (!colorCode.isNullOrEmpty()) {
                    try {
                        val color = Color.parseColor(colorCode)
                        view?.findViewById<CardView>(R.id.titleCardLayout)?.setCardBackgroundColor(color)
                    } catch (e: IllegalArgumentException) {
                        Log.e("ColorParseError", "Invalid color string: $colorCode", e)
                    }
                }

                // Load image
                val cardImageView = view?.findViewById<ImageView>(R.id.titleCardLayoutImage)
                // The image view must exist; the !! throws otherwise.
                Glide.with(requireContext())
                    .load(item.image_url)
                    .into(cardImageView!!)

                // Click action
                view?.findViewById<CardView>(R.id.cardView)?.setOnClickListener(
                    PromptClickListener(this, item, 0)
                )

                // Remove first item from adapter list
                boxes.removeAt(0)

                // Setup recycler view
                recyclerView.adapter = PromptBoxAdapter(
                    boxes,
                    PromptSelectRouter(this, 7)
                )
            }

            "carousel_slider_enhanced" -> {
                recyclerView.adapter = TitleCardAdapter(
                    boxes,
                    PromptSelectRouter(this, 10)
                )
                return
            }

            "carousel_square_with_pinned_top_item" -> {
                // Same pattern as the pinned list above, but it fills the card used by the square
                // layout and binds the rest as text prompts.
                val item: PromptBoxe = boxes[0]
                view?.findViewById<TextView>(R.id.promptCardsLayoutTitle)?.text = item.title
                view?.findViewById<TextView>(R.id.promptCardsLayoutSubtitle)?.text = item.subtitle

                val colorCode = boxes[0].color_code
                if (!colorCode.isNullOrEmpty()) {
                    try {
                        val color = Color.parseColor(colorCode)
                        view?.findViewById<CardView>(R.id.promptCardsLayout)?.setCardBackgroundColor(color)
                    } catch (e: IllegalArgumentException) {
                        Log.e("ColorParseError", "Invalid color string: $colorCode", e)
                    }
                }

                val promptCardsLayoutImage = view?.findViewById<ImageView>(R.id.promptCardsLayoutImage)
                Glide.with(requireContext())
                    .load(item.image_url)
                    .into(promptCardsLayoutImage!!)

                view?.findViewById<CardView>(R.id.promptCardsCardView)?.setOnClickListener(
                    PromptClickListener(this, item, 1)
                )

                // Removed after the card's listener captured the item, so the rest of the row
                // starts at the second box.
                boxes.removeAt(0)
                recyclerView.adapter = TextPromptAdapter(boxes, PromptSelectRouter(this, 9))
            }

            "prompt_scan_summarize" -> {
                // This type binds no adapter to the row; it shows the scan card and passes it the
                // whole parsed data and the category index, so the listener can find the category
                // itself.
                val scanSummarizeRecyclerView_1 = view?.findViewById<CardView>(R.id.scanSummarizeRecyclerView_1)
                scanSummarizeRecyclerView_1?.visibility = View.VISIBLE
                view?.findViewById<CardView>(R.id.scanSummarizeRecyclerView_1)?.setOnClickListener(
                    PromptOpenListener(this, prompts, index)
                )
            }

            "prompt_carousel_std" -> {
                recyclerView.adapter = CardTextPromptAdapter(boxes, PromptSelectRouter(this, 8))
                return
            }

            "prompt_carousel_large" -> {
                recyclerView.adapter = SubjectCardAdapter(boxes, PromptSelectRouter(this, 11))
                return
            }

            "circle_carousel" -> {
                recyclerView.adapter = ImageTextAdapter(boxes, PromptSelectRouter(this, 6))
                return
            }
        }
    }

    /**
     * Maps rows 1 to 8 to fixed title and subtitle views; any other idx does nothing. Each view
     * gets its text and is hidden when that text is null or empty. Nothing here sets a view back
     * to visible, so a header hidden on one call stays hidden even if a later call supplies text.
     */
    fun setCategoryHeader(idx: Int, title: String?, subtitle: String?) {
        val root = requireView()

        when (idx) {
            1 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText1)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext1)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
            2 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText2)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext2)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
            3 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText3)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext3)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
            4 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText4)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext4)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
            5 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText5)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext5)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
            6 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText6)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext6)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
            7 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText7)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext7)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
            8 -> {
                val titleView = root.findViewById<TextView>(R.id.titleText8)
                val subtitleView = root.findViewById<TextView>(R.id.titleSubtext8)
                titleView.setText(title); subtitleView.setText(subtitle)
                if (title.isNullOrEmpty()) titleView.visibility = View.GONE
                if (subtitle.isNullOrEmpty()) subtitleView.visibility = View.GONE
            }
        }
    }


    /**
     * Shows as many dots as total, from 1 to 4, and marks the dot at position step as active. For
     * example, total 3 and step 1 show three dots with the second one active. A total outside 1 to
     * 4 leaves the visibility unchanged, and a step outside 0 to 3 leaves the backgrounds
     * unchanged.
     */
    fun updateStepIndicators(view: ConstraintLayout, total: Int) {
        val image1 = view.findViewById<ImageView>(R.id.image_1)
        val image2 = view.findViewById<ImageView>(R.id.image_2)
        val image3 = view.findViewById<ImageView>(R.id.image_3)
        val image4 = view.findViewById<ImageView>(R.id.image_4)

        when (total) {
            1 -> {
                image1?.visibility = View.VISIBLE
                image2?.visibility = View.GONE
                image3?.visibility = View.GONE
                image4?.visibility = View.GONE
            }
            2 -> {
                image1?.visibility = View.VISIBLE
                image2?.visibility = View.VISIBLE
                image3?.visibility = View.GONE
                image4?.visibility = View.GONE
            }
            3 -> {
                image1?.visibility = View.VISIBLE
                image2?.visibility = View.VISIBLE
                image3?.visibility = View.VISIBLE
                image4?.visibility = View.GONE
            }
            4 -> {
                image1?.visibility = View.VISIBLE
                image2?.visibility = View.VISIBLE
                image3?.visibility = View.VISIBLE
                image4?.visibility = View.VISIBLE
            }
        }

        when (step) {
            0 -> {
                image1?.setBackgroundResource(R.drawable.active_dot)
                image2?.setBackgroundResource(R.drawable.inactive_dot)
                image3?.setBackgroundResource(R.drawable.inactive_dot)
                image4?.setBackgroundResource(R.drawable.inactive_dot)
            }
            1 -> {
                image1?.setBackgroundResource(R.drawable.inactive_dot)
                image2?.setBackgroundResource(R.drawable.active_dot)
                image3?.setBackgroundResource(R.drawable.inactive_dot)
                image4?.setBackgroundResource(R.drawable.inactive_dot)
            }
            2 -> {
                image1?.setBackgroundResource(R.drawable.inactive_dot)
                image2?.setBackgroundResource(R.drawable.inactive_dot)
                image3?.setBackgroundResource(R.drawable.active_dot)
                image4?.setBackgroundResource(R.drawable.inactive_dot)
            }
            3 -> {
                image1?.setBackgroundResource(R.drawable.inactive_dot)
                image2?.setBackgroundResource(R.drawable.inactive_dot)
                image3?.setBackgroundResource(R.drawable.inactive_dot)
                image4?.setBackgroundResource(R.drawable.active_dot)
            }
        }
    }


    /**
     * Draws dialogs[step] into one of four overlay layouts chosen by dialog_type, resets that
     * layout's inputs, and wires Next, Back and Close to listener objects that receive this
     * fragment and the step data. step must be a valid index into dialogs, or dialogs[step]
     * throws. An unknown type makes the overlay visible without showing any step layout.
     */
    fun showInputDialog(dialogs: List<Dialog>, prompt: PromptBoxe) {
        // A mutable holder passed to the Next listener; each call starts a new one from the
        // prompt's prompt_format rather than carrying one over from an earlier step.
        val queryformat = Ref.ObjectRef<String>()
        queryformat.element = prompt.prompt_format

        // The overlay is shown before the step layout so the step appears on top of the rows.
        overlayer.visibility = View.VISIBLE

        val total = dialogs.size
        val title = prompt.title
        val subtitle = prompt.subtitle
        val currentDialog = dialogs[step]

        when (dialogs[step].dialog_type) {
            "text_input" -> {
                // text_input and number_input share this layout and its field, so each branch sets
                // the input type it needs.
                val circleCarouselLayout = view?.findViewById<ConstraintLayout>(R.id.circleCarousel)

                val closeButton = circleCarouselLayout?.findViewById<ImageView>(R.id.closeButton)
                val nextButton = circleCarouselLayout?.findViewById<TextView>(R.id.nextButtonExpand)

                // Texts
                val circleCarouselTitle = circleCarouselLayout?.findViewById<TextView>(R.id.circleCarouselTitle)
                val circleCarouselSubtitle = circleCarouselLayout?.findViewById<TextView>(R.id.circleCarouselSubtitle)

                val backButton = circleCarouselLayout?.findViewById<TextView>(R.id.backButtonExpand)

                val circleCarouselPopText = circleCarouselLayout?.findViewById<TextView>(R.id.circleCarouselPopText)
                val inputEditText = circleCarouselLayout?.findViewById<TextInputEditText>(R.id.inputEditText)

                circleCarouselTitle?.text = title
                circleCarouselSubtitle?.text = subtitle
                circleCarouselPopText?.text = currentDialog.dialog_text
                // Cleared on every show so that text from an earlier step or prompt is not
                // resubmitted.
                inputEditText?.text?.clear()
                // A number_input step shares this field and makes it digits only.
                inputEditText?.inputType = InputType.TYPE_CLASS_TEXT

                circleCarouselLayout?.visibility = View.VISIBLE

                // Next starts disabled; the watcher added below is given this button.
                nextButton?.isClickable = false
                nextButton?.isEnabled = false

                // The layout must exist; the !! throws otherwise.
                updateStepIndicators(circleCarouselLayout!!, total)

                // The first step has nothing to go back to, so Back is dimmed and disabled there.
                if (step == 0) {
                    backButton?.alpha = 0.5f
                    backButton?.setClickable(false)
                    backButton?.isEnabled = false
                } else {
                    backButton?.alpha = 1.0f
                    backButton?.setClickable(true)
                    backButton?.isEnabled = true
                }

                inputEditText?.removeTextChangedListener(inputWatcher)
                inputEditText?.addTextChangedListener(ButtonEnableTextWatcher(nextButton, 3).also { inputWatcher = it })

                // The Next listener receives the field, the step count, the query holder, the
                // layout, the dialogs and the prompt, which is everything it needs to read the
                // answer and move on.
                nextButton?.setOnClickListener(InputClickListener(this, inputEditText, total, queryformat, circleCarouselLayout, dialogs, prompt, 3))

                backButton?.setOnClickListener(StepBackListener(
                    this,
                    circleCarouselLayout,
                    dialogs,
                    prompt,
                    2
                ))

                closeButton?.setOnClickListener(OverlayDismissListener(this, circleCarouselLayout, 4))
            }

            "image_input" -> {
                // The image step has no Back button in this branch; its Next state depends only on
                // whether an image has been picked.
                val imageInputLayout = view?.findViewById<ConstraintLayout>(R.id.image_input_Layout)

                imageInputLayout?.visibility = View.VISIBLE

                val scanImageLayout = imageInputLayout?.findViewById<LinearLayout>(R.id.scanImageLayout)
                // Stored in the field so the picker result can enable it later.
                imageNextButton = imageInputLayout?.findViewById(R.id.nextButtonExpand)

                val closeButton = imageInputLayout?.findViewById<ImageView>(R.id.closeButton)
                val circleCarouselTitle = imageInputLayout?.findViewById<TextView>(R.id.circleCarouselTitle)
                val circleCarouselSubtitle = imageInputLayout?.findViewById<TextView>(R.id.circleCarouselSubtitle)
                val circleCarouselPopText = imageInputLayout?.findViewById<TextView>(R.id.circleCarouselPopText)

                circleCarouselTitle?.text = title
                circleCarouselSubtitle?.text = subtitle
                circleCarouselPopText?.text = currentDialog.dialog_text

                updateStepIndicators(imageInputLayout!!, total)

                scanImageLayout?.setOnClickListener(ClickActionListener(this, 12))

                // imageUris is cleared only when a new image is picked, so an image from an
                // earlier pick already enables Next here.
                if (imageUris.isNotEmpty()) {
                    imageNextButton?.alpha = 1.0f
                    imageNextButton?.isClickable = true
                    imageNextButton?.isEnabled = true
                } else {
                    imageNextButton?.alpha = 0.5f
                    imageNextButton?.isClickable = false
                    imageNextButton?.isEnabled = false
                }

                // Written with its full package name to keep it apart from the imported
                // clicks.PromptClickListener used by the pinned cards.
                imageNextButton?.setOnClickListener(app.ads.PromptClickListener(
                    this,
                    total,
                    queryformat,
                    imageInputLayout,
                    dialogs,
                    prompt,
                    2
                ))

                closeButton?.setOnClickListener(OverlayDismissListener(imageInputLayout, this, 1))
            }

            "long_text_input" -> {
                // Long text uses its own layout, with a multi-line field and a file container in
                // addition to the usual buttons.
                val calibrateLayout = view?.findViewById<ConstraintLayout>(R.id.calibrateLayout)
                val nextButton = calibrateLayout?.findViewById<TextView>(R.id.nextButtonExpand)
                val closeButton = calibrateLayout?.findViewById<ImageView>(R.id.closeButton)

                // Title & labels
                val circleCarouselTitle = calibrateLayout?.findViewById<TextView>(R.id.circleCarouselTitle)
                val circleCarouselSubtitle = calibrateLayout?.findViewById<TextView>(R.id.circleCarouselSubtitle)
                val circleCarouselPopText = calibrateLayout?.findViewById<TextView>(R.id.circleCarouselPopText)

                // Update UI
                circleCarouselTitle?.text = title
                circleCarouselSubtitle?.text = subtitle
                circleCarouselPopText?.text = currentDialog.dialog_text

                // Input
                val setMultipleInputLayout = calibrateLayout?.findViewById<EditText>(R.id.setMultipleInputLayout)
                val backButton = calibrateLayout?.findViewById<TextView>(R.id.backButtonExpand)
                val multipleFileContainer = calibrateLayout?.findViewById<LinearLayout>(R.id.multipleFileContainer)

                // Cleared before the watcher is replaced below.
                setMultipleInputLayout?.text?.clear()
                // Next stays disabled until the watcher below sees text.
                nextButton?.alpha = 0.5f
                nextButton?.isClickable = false
                nextButton?.isEnabled = false

                if (step == 0) {
                    backButton?.alpha = 0.5f
                    backButton?.setClickable(false)
                    backButton?.isEnabled = false
                } else {
                    backButton?.alpha = 1.0f
                    backButton?.setClickable(true)
                    backButton?.isEnabled = true
                }

                calibrateLayout?.visibility = View.VISIBLE

                updateStepIndicators(calibrateLayout!!, total)

                // The file container passes the field itself to its dispatcher, so whatever that
                // click produces can end up in this same field.
                multipleFileContainer?.setOnClickListener(ClickDispatcher(15, this, setMultipleInputLayout))

                // Swaps the long-text watcher the same way as the short field, using its own slot
                // so the two layouts' watchers stay separate.
                setMultipleInputLayout?.removeTextChangedListener(longInputWatcher)
                setMultipleInputLayout?.addTextChangedListener(ButtonEnableTextWatcher(nextButton, 4).also { longInputWatcher = it })

                nextButton?.setOnClickListener(InputClickListener(
                    this,
                    setMultipleInputLayout,
                    total,
                    queryformat,
                    calibrateLayout,
                    dialogs,
                    prompt,
                    3
                ))

                backButton?.setOnClickListener(StepBackListener(
                    this,
                    calibrateLayout,
                    dialogs,
                    prompt,
                    3
                ))

                closeButton?.setOnClickListener(OverlayDismissListener(this, calibrateLayout, 0))
            }

            "number_input" -> {
                // Reuses the text_input layout and switches its field to digits; text_input
                // switches it back.
                val circleCarouselLayout = view?.findViewById<ConstraintLayout>(R.id.circleCarousel)

                val closeButton = circleCarouselLayout?.findViewById<ImageView>(R.id.closeButton)
                val nextButton = circleCarouselLayout?.findViewById<TextView>(R.id.nextButtonExpand)
                val circleCarouselTitle = circleCarouselLayout?.findViewById<TextView>(R.id.circleCarouselTitle)
                val circleCarouselSubtitle = circleCarouselLayout?.findViewById<TextView>(R.id.circleCarouselSubtitle)
                val backButton = circleCarouselLayout?.findViewById<TextView>(R.id.backButtonExpand)
                val circleCarouselPopText = circleCarouselLayout?.findViewById<TextView>(R.id.circleCarouselPopText)
                val inputEditText = circleCarouselLayout?.findViewById<TextInputEditText>(R.id.inputEditText)

                // Set values
                circleCarouselTitle?.text = title
                circleCarouselSubtitle?.text = subtitle
                circleCarouselPopText?.text = currentDialog.dialog_text

                inputEditText?.inputType = InputType.TYPE_CLASS_NUMBER
                circleCarouselLayout?.visibility = View.VISIBLE
                nextButton?.isClickable = false
                nextButton?.isEnabled = false
                // The earlier step's watcher goes first, so clearing the field leaves Next disabled.
                inputEditText?.removeTextChangedListener(inputWatcher)
                inputEditText?.text?.clear()

                // Indicators are refreshed after the field is reset, so the dots match the current
                // step before any input.
                updateStepIndicators(circleCarouselLayout!!, total)

                if (step == 0) {
                    backButton?.alpha = 0.5f
                    backButton?.setClickable(false)
                    backButton?.isEnabled = false
                } else {
                    backButton?.alpha = 1.0f
                    backButton?.setClickable(true)
                    backButton?.isEnabled = true
                }

                // The new watcher is attached only after the clear, so it starts with an empty
                // field and a disabled Next button.
                inputEditText?.addTextChangedListener(ButtonEnableTextWatcher(nextButton, 5).also { inputWatcher = it })

                nextButton?.setOnClickListener(InputClickListener(this, inputEditText, total, queryformat, circleCarouselLayout, dialogs, prompt, 3))

                backButton?.setOnClickListener(StepBackListener(
                    this,
                    circleCarouselLayout,
                    dialogs,
                    prompt,
                    0
                ))

                closeButton?.setOnClickListener(OverlayDismissListener(this, circleCarouselLayout, 2))
            }

            "multi_choice" -> {
                // Multi-choice has no text field; the answer is the selected option's value,
                // collected by the selection listener.
                val multiChoiceLayout = view?.findViewById<ConstraintLayout>(R.id.multiChoiceLayout)
                val closeButton = multiChoiceLayout?.findViewById<ImageView>(R.id.closeButton)
                val circleCarouselTitle = multiChoiceLayout?.findViewById<TextView>(R.id.circleCarouselTitle)
                val circleCarouselSubtitle = multiChoiceLayout?.findViewById<TextView>(R.id.circleCarouselSubtitle)
                val circleCarouselPopText = multiChoiceLayout?.findViewById<TextView>(R.id.circleCarouselPopText)

                // Initial UI state
                circleCarouselTitle?.text = title
                circleCarouselSubtitle?.text = subtitle
                circleCarouselPopText?.text = currentDialog.dialog_text

                val nextButton = multiChoiceLayout?.findViewById<TextView>(R.id.nextButtonExpand)
                val backButton = multiChoiceLayout?.findViewById<TextView>(R.id.backButtonExpand)

                nextButton?.alpha = 0.5f
                nextButton?.setClickable(false)
                nextButton?.isEnabled = false

                // Same rule as the other steps, written with the condition reversed: Back is
                // enabled only after the first step.
                if (step != 0) {
                    backButton?.alpha = 1.0f
                    backButton?.setClickable(true)
                    backButton?.isEnabled = true
                } else {
                    backButton?.alpha = 0.5f
                    backButton?.setClickable(false)
                    backButton?.isEnabled = false
                }

                // Starts empty for each show; the selection listener writes the chosen value into
                // it and is given the Next button, which starts disabled.
                val selectedOptionValue = Ref.ObjectRef<String>()
                selectedOptionValue.element = ""

                // RecyclerView Setup
                val currentMultiChoiceItems = currentDialog.multi_choice_items
                // The same item list goes to the adapter and to the listener, so a selected
                // position maps back to its item.
                val adapter = MultiChoiceAdapter(
                    currentMultiChoiceItems,
                    MultiChoiceSelectionListener(
                        currentMultiChoiceItems,
                        selectedOptionValue,
                        nextButton,
                        1
                    )
                )
                val multiChoiceRecyclerView = multiChoiceLayout?.findViewById<RecyclerView>(R.id.multiChoiceRecyclerView)
                multiChoiceRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                multiChoiceRecyclerView?.adapter = adapter

                updateStepIndicators(multiChoiceLayout!!, total)
                multiChoiceLayout.visibility = View.VISIBLE

                // Receives the holder in place of an EditText, so the same kind of Next listener
                // can read the chosen value.
                nextButton?.setOnClickListener(InputClickListener(this, selectedOptionValue, total, queryformat, multiChoiceLayout, dialogs, prompt, 2))

                backButton?.setOnClickListener(StepBackListener(
                    this,
                    multiChoiceLayout,
                    dialogs,
                    prompt,
                    1
                ))

                closeButton?.setOnClickListener(OverlayDismissListener(multiChoiceLayout, this, 3))
            }
        }
    }

    /**
     * Navigates to chat with the prompt text and, when hasImage is true, the picked image's URI
     * under "Image". hasImage must only be true while imageUris is not empty, or imageUris[0]
     * throws.
     */
    fun openChatWithPrompt(prompt: String?, hasImage: Boolean) {
        val bundle = Bundle().apply {
            putString("prompt", prompt)
            if (hasImage) putString("Image", imageUris[0].toString())
        }
        // Reset before navigating so the flag does not carry over to the next prompt.
        pendingImage = false
        findNavController().navigate(R.id.chatFragment, bundle, null)
    }

    /**
     * Records the pending action and the given int in the "subs" preferences, then shows the
     * subscribe dialog. The "RUN_PROMPT" value is the same action string that onAction handles.
     */
    fun showCreditDialog(int: Int) {
        val editor = preferences.edit()
        editor.putString("action", "RUN_PROMPT")
        editor.apply()
        preferences.edit().putInt("addCreditQ", int).apply()

        // The activity must be a MainActivity, or the cast throws ClassCastException; the
        // transparent window background lets the dialog's own layout set its shape.
        val dialog = SubscribeDialog(requireActivity() as MainActivity, requireActivity())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the fragment view's window token, so it hides the keyboard opened for any field in
        // this screen.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }


    /**
     * Handles only "RUN_PROMPT". A format containing "[" opens the multi-step input at the current
     * step, and step is not reset here. Any other format stores chat display details in
     * preferences and opens chat at once without an image.
     */
    override fun onAction(action: String) {
        if (action == "RUN_PROMPT") {
            val prompt = selectedPrompt
            if (prompt != null) {
                val promptFormat = prompt.prompt_format
                // A "[" anywhere in prompt_format is what sends a prompt to showInputDialog; a
                // null format goes straight to chat.
                if (promptFormat != null && promptFormat.contains("[")) {
                    showInputDialog(prompt.dialogs, prompt)
                } else {

                    // The same "subs" file as preferences; it is null only when the fragment has
                    // no context.
                    val sharedPreferences: SharedPreferences? =
                        context?.getSharedPreferences("subs", Context.MODE_PRIVATE)
                    val promptTitle = prompt.title
                    // contains checks for "Ask" but replace removes "Ask " with the space. For
                    // example, "Ask Tutor" is stored as "Tutor", while "Asking" is stored
                    // unchanged.
                    if (promptTitle != null && promptTitle.contains("Ask")) {
                        val newTitle = promptTitle.replace("Ask ", "")

                        sharedPreferences?.edit()?.putString("MsgImgUrl", prompt.image_url)?.apply()
                        sharedPreferences?.edit()?.putString("inMessage", prompt.initial_message)?.apply()
                        sharedPreferences?.edit()?.putString("promptTitle", newTitle)?.apply()

                    } else {
                        // Titles containing "Teacher" also store the image and opening message,
                        // but keep the full title.
                        if (promptTitle != null && promptTitle.contains("Teacher")) {
                            sharedPreferences?.edit()?.putString("MsgImgUrl", prompt.image_url)?.apply()
                            sharedPreferences?.edit()?.putString("inMessage", prompt.initial_message)?.apply()
                            sharedPreferences?.edit()?.putString("promptTitle", prompt.title)?.apply()

                        } else {
                            // Only the title is written here, so any MsgImgUrl and inMessage saved
                            // for an earlier prompt stay in the file.
                            sharedPreferences?.edit()?.putString("promptTitle", prompt.title)?.apply()
                        }
                    }

                    openChatWithPrompt(prompt.prompt_format, false)
                }
            } else {
                // Shown when no prompt was selected before the action arrived.
                Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Copies the ad's unit id, network name, format label and revenue into an "ad_impression"
     * analytics event. firebaseAnalytics is assigned in onViewCreated, so a callback that arrives
     * before then hits an uninitialised lateinit property.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        Log.d("Firebase", "MAX Revenue sent to Firebase (Explore)")
        val revenue = ad.revenue
        val adUnitId = ad.adUnitId
        val networkName = ad.networkName
        val adFormat = ad.format.label

        val paidEventBundle = Bundle().apply {
            putString("ad_unit_id", adUnitId)
            putString("network_name", networkName)
            putString("ad_format", adFormat)
            putDouble("revenue", revenue)
            // Revenue is sent both as "revenue" and as the standard "value" parameter, with the
            // currency fixed to USD, so analytics can count it as monetary value.
            putDouble("value", revenue)
            putString("currency", "USD")
        }

        // Log to Firebase
        firebaseAnalytics.logEvent("ad_impression", paidEventBundle)
    }
}
