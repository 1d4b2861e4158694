/*
 * Runs the home screen. It reads a prompt catalog from assets in the device language and lists its
 * teacher prompts in a horizontal row. Tapping a prompt either opens the chat screen at once,
 * storing its title, initial message and image URL in the "subs" preferences, or walks the user
 * through a form of one to four steps. Each step fills one [[dialog_id]] token of prompt_format
 * before the filled prompt goes to the chat screen. Those steps share selectedPosition,
 * stepFormats and dialogFormat across recursive showPromptDialog calls and their click handlers,
 * and every finish or close returns selectedPosition to 0. On resume, users without "isBought" get
 * the consent flow and then an APS bid passed into a MAX banner, whose paid revenue is logged to
 * Firebase Analytics.
 */
package com.norrania.studi.ui.home

import app.analytics.FirebaseAnalyticsHolder
import app.ads.AdsInitListener
import app.ads.FragmentFocusListener
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import callbacks.ChatFragmentHost
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norrania.studi.MainActivity
import com.norrania.studi.R
import com.norrania.studi.RemoteConfigStore
import com.norrania.studi.SubscribeDialog
import com.norrania.studi.adapter.ImageTextAdapter
import com.norrania.studi.adapter.MultiChoiceAdapter
import com.norrania.studi.data.Dialog
import com.norrania.studi.data.MultiChoiceItem
import com.norrania.studi.data.PromptBoxe
import com.norrania.studi.data.prompts
import com.norrania.studi.databinding.FragmentHomeBinding
import database.ChatDatabaseHelper
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements ChatFragmentHost so keyed actions reach onAction once onAttach has registered it, and
 * MaxAdRevenueListener so the banner's paid revenue comes back to onAdRevenuePaid.
 */
class HomeFragment : Fragment(), ChatFragmentHost,
    MaxAdRevenueListener {

    /**
     * Holds at most one picked image Uri. openChat reads index 0 whenever attachedImage is true,
     * and the list is only cleared when a new image is picked, so an earlier pick outlives the
     * chat it was sent with.
     */
    val imageUris = mutableListOf<Uri>()
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created; the result arrives here after an image_input step launches a
     * picker.
     */
    val pickImageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK) {
                // The result Intent's data is the chosen content Uri; a cancelled pick or a result
                // with no Uri leaves both the list and the send button as they were.
                val imageUri = activityResult.data?.data
                if (imageUri != null) {
                    imageUris.clear() // Chỉ cho phép chọn 1 ảnh
                    imageUris.add(imageUri)
                    // actionButton is the image step's send button, stored by showPromptDialog; if
                    // no image step has been shown yet it is null and these calls do nothing.
                    actionButton?.alpha = 1f
                    actionButton?.isClickable = true
                    actionButton?.isEnabled = true
                }
            }
        }

    var inputText = ""
    val selectedItems = mutableListOf<String>()
    /**
     * The "subs" preferences, assigned in onCreateView; onResume and showAddCreditDialog read it,
     * which the fragment lifecycle orders after view creation.
     */
    lateinit var preferences: SharedPreferences
    private lateinit var dbHelper: ChatDatabaseHelper
    /**
     * The first two characters of the default locale string, for example "de_DE" gives "de"; it
     * picks the catalog asset files and the category title to match.
     */
    private lateinit var devLang: String
    /**
     * Assigned twice in onCreateView: first from the language catalog, then replaced by the
     * explore catalog when that parses; openCamera reads whichever is left.
     */
    private var promptsData: prompts? = null
    /**
     * Set by the list adapter's click just before onAction("RUN_PROMPT"); that branch dereferences
     * it with !!, so it must be set first.
     */
    private var selectedPrompt: PromptBoxe? = null
    var pendingImage: Boolean? = null
    private val requestInFlight = AtomicBoolean(false)
    /**
     * Assigned in onCreateView; the buyer path in onResume hides it, and both APS callbacks load
     * it.
     */
    private lateinit var maxAdView: MaxAdView

    /**
     * Zero-based index of the form step on screen. Send raises it, Back lowers it, and finishing
     * or closing sets it to 0; showPromptDialog indexes dialogs with it and applyDialogStyle
     * highlights its dot.
     */
    var selectedPosition =0
    // stepFormats[i] is prompt_format with the answers of the steps before step i filled in; the step
    // being shown fills its own token into dialogFormat.
    private val stepFormats = mutableListOf<String?>()
    /**
     * The working prompt of the current form run: each send replaces one token, and the last
     * step's send passes it to openChat.
     */
    private var dialogFormat: String? = null
    /**
     * Kept as a field rather than a local so the image-picker callback above can enable the image
     * step's send button after a pick.
     */
    private var actionButton: TextView? = null
    // The step forms' text watchers: a step shown again swaps its field's watcher, so none pile up.
    private var inputWatcher: TextWatcher? = null
    private var longInputWatcher: TextWatcher? = null
    /**
     * Taken from FirebaseAnalyticsHolder in onCreateView and used only by onAdRevenuePaid.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Assigned only on the consent path of onResume, so it stays uninitialized when consent was
     * already handled or the user has bought.
     */
    private lateinit var consentInfo: ConsentInformation

    /**
     * The overlay that the credit box opens; btnCre and the Back key in onResume close it.
     */
    private lateinit var frameContainer: FrameLayout

    /**
     * Dispatches by key; any key other than the two below is ignored.
     */
    override fun onAction(key: String) {
        when (key) {
            "OPEN_CAMERA" -> {
                openCamera()
            }
            "RUN_PROMPT" -> {

                // A '[' in prompt_format marks a templated prompt such as "Explain [[topic]]",
                // which needs the step form; a format without one goes straight to chat.
                if (selectedPrompt?.prompt_format?.contains("[") == true)
                {
                    // The form starts at whatever selectedPosition holds, which is 0 after any
                    // earlier finish or close.
                    showPromptDialog(selectedPrompt!!.dialogs, selectedPrompt!!)
                }
                else {
                    // The same "subs" file as preferences; with the fragment detached the context
                    // is null and nothing is stored.
                    val prefs = context?.getSharedPreferences("subs", Context.MODE_PRIVATE)
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the chat screen opened below can already read these values.
                    prefs?.edit()?.putString("MsgImgUrl", selectedPrompt!!.image_url)?.apply()
                    // An "Ask \n" title is stored without that prefix, so "Ask \nMath" becomes
                    // "Math". A "Teacher \n" title is stored whole. Both store initial_message
                    // under inMessage, as any other title does.
                    if (selectedPrompt!!.title.contains("Ask \n")) {
                        val newTitle: String = selectedPrompt!!.title.replace("Ask \n", "")
                        prefs?.edit()?.putString("promptTitle", newTitle)?.apply()
                        prefs?.edit()?.putString("inMessage", selectedPrompt?.initial_message)?.apply()

                    }
                    else if (selectedPrompt!!.title.contains("Teacher \n")) {
                        prefs?.edit()?.putString("promptTitle", selectedPrompt!!.title)?.apply()
                        prefs?.edit()?.putString("inMessage",  selectedPrompt?.initial_message)?.apply()
                    }
                    else {
                        prefs?.edit()?.putString("promptTitle", selectedPrompt!!.title)?.apply()
                        prefs?.edit()?.putString("inMessage", selectedPrompt?.initial_message)?.apply()
                    }

                    // The raw prompt_format is sent unchanged and without an image.
                    selectedPrompt?.let { openChat(it.prompt_format, false) }

                }

            }
        }
    }

    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                // Permission granted: open the camera screen
                openCamera()
            }
        }


    /**
     * Builds the home view. preferences and dbHelper are set first because the chat count and the
     * click listeners below use them; then the catalogs are loaded, the prompt list is filled and
     * the listeners are wired.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Looked up null-safely on the activity, unlike onResume, which finds it with
        // requireActivity.
        val bottomNav = activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)

// Kiểm tra nếu bottomNav không phải null
        bottomNav?.visibility = View.VISIBLE
        val root = inflater.inflate(R.layout.fragment_home, container, false) as ConstraintLayout
        val binder = FragmentHomeBinding.bind(root)
        preferences = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE)

        // Initialize the chat database
        dbHelper = ChatDatabaseHelper(requireContext(), "chats.db", null, 6)


        // The two views that close and open the overlay: btnCre hides frameContainer and cretBox
        // shows it.
        val btnCre = root.findViewById<ImageView>(R.id.add_credit)
        val userInput = root.findViewById<TextInputEditText>(R.id.user_input)
        val creNum = root.findViewById<TextView>(R.id.cre_num)
        val cretBox = root.findViewById<ConstraintLayout>(R.id.cred_box)
        // For example "en_US" here gives "en" below.
        val lang = Locale.getDefault().toString()

        devLang = lang.substring(0, 2)


        val exploreRv = root.findViewById<RecyclerView>(R.id.explore_prompts_list)
        val exploreP = root.findViewById<TextView>(R.id.talk_to_ai_t)


        // Stored in a field because the Back key listener set in onResume checks and hides it.
        frameContainer = root.findViewById(R.id.main_frame)

        val closeIcon = root.findViewById<ImageView>(R.id.home_imv)


        // Tapping the image box switches the bottom navigation to its history item.
        root.findViewById<ConstraintLayout>(R.id.imageBox).setOnClickListener {
            requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
                R.id.history
        }


        if (preferences.getBoolean("isBought", false) || true) {
            root.findViewById<CardView>(R.id.upgrade_box).visibility = View.GONE
        } else {
            root.findViewById<CardView>(R.id.upgrade_box).visibility = View.VISIBLE
        }

// Đăng ký sự kiện onClickS
        root.findViewById<CardView>(R.id.upgrade_box).setOnClickListener {
            // Opens the subscription dialog over the screen.
            showAddCreditDialog()
        }


        // The number of stored chats; it fills creNum and hides the credit box when it is zero.
        var size = dbHelper.getAllChats().size
        firebaseAnalytics = FirebaseAnalyticsHolder.getAnalytics()
        // The banner used by onResume and loadBannerAd.
        maxAdView = root.findViewById<MaxAdView>(R.id.applovin_banner_ad)

        creNum.text = size.toString()
        // The keyboard never opens for this field: focusing it opens the chat screen (below).
        userInput.showSoftInputOnFocus = false
        // With no chats the credit box is hidden, so the overlay cannot be opened from it.
        if (size == 0) {
            cretBox.visibility = View.GONE
        }else {
            cretBox.visibility = View.VISIBLE
        }
        // Picks the catalog for the language; "en" and any unlisted language both read app.json.
        val promptsJsonString = when (devLang) {
            "en" -> requireContext().assets.open("app.json").bufferedReader().use { it.readText() }
            "de" -> requireContext().assets.open("ideas-de.json").bufferedReader().use { it.readText() }
            "fr" -> requireContext().assets.open("ideas-fr.json").bufferedReader().use { it.readText() }
            "es" -> requireContext().assets.open("ideas-es.json").bufferedReader().use { it.readText() }
            "nl" -> requireContext().assets.open("ideas-nl.json").bufferedReader().use { it.readText() }
            "pt" -> requireContext().assets.open("ideas-pt.json").bufferedReader().use { it.readText() }
            else -> {
                requireContext().assets.open("app.json")
                    .bufferedReader()
                    .use { it.readText() }
            }
        }

// Parse the JSON
        promptsData = Gson().fromJson(promptsJsonString, prompts::class.java)


        val allPrompts = mutableListOf<PromptBoxe>()
        // Starts as an empty copy and is filled only from the matching category below.
        val filteredPrompts = allPrompts.toMutableList()


// Filter by main_title
        val mainTitleMap = mapOf(
            "en" to "Chat with an AI Teacher",
            "de" to "Sprechen Sie mit einem Lehrer",
            "fr" to "Parlez \u00e0 un professeur",
            "es" to "Habla con un profesor",
            "pt" to "Converse com um Professor",
            "nl" to "Chat met een AI-docent"
        )

        // A language missing from the map uses the English title, so for example "it" looks for
        // "Chat with an AI Teacher".
        val targetTitle = mainTitleMap[devLang] ?: mainTitleMap["en"] // fallback to "en"

        // Only categories whose main_title equals targetTitle exactly contribute boxes; if none
        // match, the list below starts empty.
        promptsData?.prompt_category?.forEach { category ->
            if (category.main_title == targetTitle) {
                filteredPrompts.addAll(category.prompt_boxes)
            }
        }


        // The heading takes the main_title of the category at index 1; the explore block may
        // overwrite it.
        root.findViewById<TextView>(R.id.main_title_4Prmpts).text =
            promptsData?.prompt_category?.get(1)?.main_title

// Show the filtered prompts
       exploreRv?.adapter = ImageTextAdapter(filteredPrompts) { prompt, _ ->
            selectedPrompt = prompt
            onAction("RUN_PROMPT")
        }

        // --------------------------- Explore ---------------------------
        root.findViewById<RecyclerView>(R.id.explore_prompts_list).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)



        // === Explore Teacher ===
        try {

            // The explore catalog per language, with English for any other.
            val promptFileName = when (devLang) {
                "en" -> "studi-explore-en.json"
                "de" -> "studi-explore-de.json"
                "fr" -> "studi-explore-fr.json"
                "es" -> "studi-explore-es.json"
                "nl" -> "studi-explore-nl.json"
                "pt" -> "studi-explore-pt.json"
                else -> "studi-explore-en.json"
            }
            val promptsJson =
                requireContext().assets.open(promptFileName).bufferedReader().use { it.readText() }
            // Parsed again into the same model; on success it replaces promptsData, so openCamera
            // reads this catalog.
            val promptsData = Gson().fromJson(promptsJson, prompts::class.java)
            val promptcategory = promptsData.prompt_category
            this.promptsData = promptsData
            val allPrompts = mutableListOf<PromptBoxe>()

            // A category titled exactly "Talk to a teacher" or "Talk to an AI Teacher" replaces
            // the heading and the adapter. allPrompts accumulates, so a second matching category
            // yields a list holding both categories' boxes.
            promptcategory.forEachIndexed { _, category ->
                if (category.main_title == "Talk to a teacher" || category.main_title == "Talk to an AI Teacher") {
                    allPrompts.addAll(category.prompt_boxes)
                    val title = category.main_title
                    root.findViewById<TextView>(R.id.main_title_4Prmpts).text = title

                    root.findViewById<RecyclerView>(R.id.explore_prompts_list).adapter =
                        ImageTextAdapter(allPrompts) { prompt, _ ->
                        selectedPrompt = prompt
                        onAction("RUN_PROMPT")
                    }
                }
            }

        }catch (e: Exception){
            // A missing asset or malformed JSON only logs, leaving the list and heading from the
            // first catalog in place.
            Log.e("ExploreException", e.message.toString())
        }

        exploreP.setOnClickListener {
            // Moves the activity's ViewPager2 to its page at index 2.
            requireActivity().findViewById<ViewPager2>(R.id.view_pager).currentItem = 2
        }

        cretBox.setOnClickListener {
            // The credit box shows the overlay; btnCre and the Back key hide it again.
            frameContainer.visibility = View.VISIBLE
        }
        btnCre.setOnClickListener {
            frameContainer.visibility = View.GONE
        }

        // Focusing the input opens the chat screen.
        userInput.onFocusChangeListener = FragmentFocusListener(this, 0)

        // The listeners above hold references to views inside this root.
        return root

    }


    override fun onStart() {
        super.onStart()


    }

    /**
     * Runs on every return to the screen, so the bottom navigation, the Back handling and the ad
     * flow are all re-applied each time.
     */
    override fun onResume() {
        super.onResume()
        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility =
            View.VISIBLE
        // The root must be focusable and focused for its key listener to receive the Back key.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        // On key-up, Back closes a visible overlay and consumes the event; otherwise false lets
        // the normal Back handling run.
        requireView().setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (frameContainer.visibility == View.VISIBLE) {
                    frameContainer.visibility= View.GONE
                    // back logic
                    return@setOnKeyListener true
                }
            }
            false
        }

        Log.d("Bought", "Bought=${preferences.getBoolean("isBought", false) || true}")
        // Users with "isBought" set get no ads and the banner is hidden.
        if (!preferences.getBoolean("isBought", false)) {
            MobileAds.initialize(requireContext(), AdsInitListener(this))
            // The consent request runs only until loadBannerAd sets consentHandled; after that the
            // banner loads directly.
            if (!RemoteConfigStore.consentHandled) {
                val params = ConsentRequestParameters.Builder().build()
                activity?.let { hostActivity ->
                    consentInfo = UserMessagingPlatform.getConsentInformation(hostActivity)
                    // The failure callback is empty, so a failed update loads no banner and leaves
                    // consentHandled false, and the request runs again on the next resume.
                    consentInfo.requestConsentInfoUpdate(hostActivity, params, {
                        if (consentInfo.isConsentFormAvailable) { // <-- getter, NOT method!
                            // The form is shown only when status is REQUIRED and the banner loads
                            // when it is dismissed; any other status, or a form load error, loads
                            // the banner at once.
                            UserMessagingPlatform.loadConsentForm(requireActivity(), { validForm ->
                                if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.REQUIRED)
                                    validForm.show(requireActivity(), {
                                        loadBannerAd()
                                    })
                                else
                                // Already showed, or not required
                                    loadBannerAd()
                            }, { loadBannerAd() })
                        } else {
                            // Not available (already showed, or not required)
                            loadBannerAd()
                        }
                    }, { })
                }
            } else loadBannerAd()
        } else maxAdView.visibility = View.GONE
    }

    /**
     * Requests an APS bid at the banner's size and hands the bid or the error to MAX, then loads
     * the banner; the MAX banner loads in both cases.
     */
    fun loadBannerAd() {
        // Every consent path that succeeds ends here, so later resumes skip the request.
        RemoteConfigStore.consentHandled = true
        // consentHandled is set above before this check, so even a detached fragment marks consent
        // as handled.
        val act = activity ?: return
        if (!isAdded) return // Fragment is detached, don't do ads

        // Tablets get the LEADER format and phones BANNER, and the APS slot id below follows the
        // same choice.
        val isTablet = AppLovinSdkUtils.isTablet(act)
        val format = if (isTablet) MaxAdFormat.LEADER else MaxAdFormat.BANNER
        val slotId = if (isTablet) "YOUR_APS_LEADER_SLOT_ID" else "YOUR_APS_BANNER_SLOT_ID"

        val adSize = format.size
        // The bid size is built from the MAX format's own width and height so the bid matches the
        // banner.
        val dtbAdSize = DTBAdSize(adSize.width, adSize.height, slotId)
        val adInfo = DTBAdNetworkInfo(ApsAdNetwork.MAX)
        val loader = DTBAdRequest(act, adInfo)
        loader.setSizes(dtbAdSize)
        loader.loadAd(object : DTBAdCallback {
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // MAX gets the bid under this key before loading; the revenue listener is set
                // before loadAd so revenue from this load reaches onAdRevenuePaid.
                maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                maxAdView.setRevenueListener(this@HomeFragment)
                maxAdView.loadAd()
            }

            override fun onFailure(adError: AdError) {
                // On a bid failure the error is passed under its own key and the banner still
                // loads.
                maxAdView.setLocalExtraParameter("amazon_ad_error", adError)
                maxAdView.setRevenueListener(this@HomeFragment)
                maxAdView.loadAd()
            }
        })

    }

    /**
     * Shows the form for step selectedPosition of dialogs, wires its send, Back and close buttons,
     * and calls itself again when the step changes.
     */
    fun showPromptDialog(dialogs: List<Dialog>, prompt: PromptBoxe) {

        // Each step replaces its [[dialog_id]] token in dialogFormat. For example, with dialog_id
        // "topic" and input "fractions", "Explain [[topic]]" becomes "Explain fractions". A step
        // starts from the format its earlier steps filled, so Back drops the answers from there on.
        if (selectedPosition == 0) stepFormats.clear()
        // Keeps the cached formats for steps 0 to selectedPosition only; for example Back from
        // step 2 with [f0, f1, f2] leaves [f0, f1], so step 1 restarts from f1 without its old
        // answer.
        while (stepFormats.size > selectedPosition + 1) stepFormats.removeAt(stepFormats.lastIndex)
        // Moving forward, the list is one short; the new entry is dialogFormat as the previous
        // step's send left it, or the raw prompt_format for step 0.
        if (stepFormats.size == selectedPosition) stepFormats.add(if (selectedPosition == 0) prompt.prompt_format else dialogFormat)
        // Resetting dialogFormat here means a step shown again replaces its token in the format
        // from before its first answer.
        dialogFormat = stepFormats[selectedPosition]
        // Only the form of the step shown stays visible.
        listOf(R.id.dialog_box_item_1, R.id.dialog_box_item_2_img, R.id.dialog_box_item_long, R.id.dialog_box_item_multi)
            .forEach { view?.findViewById<View>(it)?.visibility = View.GONE }
        // The run finishes when selectedPosition + 1 equals this; with three steps the positions
        // are 0, 1 and 2 and the send at 2 opens chat.
        val dialogTotal = dialogs.size
        val mainTitle = prompt.title
        val subTitle = prompt.subtitle
        // selectedPosition must be a valid index of dialogs.
        val currentDialog = dialogs[selectedPosition]
        // An unknown dialog_type shows nothing, since every form was hidden above.
        when (dialogs[selectedPosition].dialog_type) {
            "text_input" -> {
                // text_input and number_input share this form and its input field.
                val dialog1 = view?.findViewById<ConstraintLayout>(R.id.dialog_box_item_1)
                val imageBox = dialog1?.findViewById<ImageView>(R.id.dialog_image)
                val image = dialog1?.findViewById<TextView>(R.id.image_view_0)
                val closeBtn = dialog1?.findViewById<ImageView>(R.id.close_button_1)
                val sendButton = dialog1?.findViewById<TextView>(R.id.on_ready_logo_0)

// Set main title
                dialog1?.findViewById<TextView>(R.id.main_title_1)?.text = mainTitle

// Set subtitle
                dialog1?.findViewById<TextView>(R.id.sub_title_1)?.text = subTitle

// Initialize back button
                val backButton = dialog1?.findViewById<TextView>(R.id.next_button_1)

// Set dialog text
                dialog1?.findViewById<TextView>(R.id.dialog_run_text_box_item1)?.text = currentDialog.dialog_text

// Get current input and clear it
                val currentInput = dialog1?.findViewById<TextInputEditText>(R.id.user_input_1)
                // The answer from an earlier showing is cleared, so a revisited step starts empty.
                currentInput?.text?.clear()
                // A number_input step shares this field and makes it digits only.
                currentInput?.inputType = InputType.TYPE_CLASS_TEXT

// Display the dialog and update styles
                dialog1?.visibility = View.VISIBLE
                sendButton?.isClickable = false
                sendButton?.isEnabled = false
                // Shows one dot per step and highlights the current one; it reads
                // selectedPosition, which is already set for this step.
                applyDialogStyle(dialog1!!, dialogTotal)

// Set image visibility and load image
                imageBox?.visibility = View.VISIBLE
                image?.visibility = View.GONE
                // Glide loads the prompt's image into the form header.
                Glide.with(requireContext()).load(prompt.image_url).into(imageBox!!)

// Enable/disable back button based on selected position
                if (selectedPosition == 0) {
                    backButton?.alpha = 0.5f
                    backButton?.isClickable = false
                    backButton?.isEnabled = false
                } else {
                    backButton?.alpha = 1f
                    backButton?.isClickable = true
                    backButton?.isEnabled = true
                }

// Set text watcher for current input
                currentInput?.removeTextChangedListener(inputWatcher)
                // Send is enabled only while the field holds text; the watcher is kept in
                // inputWatcher so the next showing can remove it.
                currentInput?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        val hasText = !s.isNullOrEmpty()
                        sendButton?.alpha = if (hasText) 1f else 0.5f
                        sendButton?.isClickable = hasText
                        sendButton?.isEnabled = hasText
                    }
                }.also { inputWatcher = it })

// Logic: Run prompt
                sendButton?.setOnClickListener {
                    // replace [[dialog_id]] with user_input
                    val textInputID = dialogs[selectedPosition].dialog_id
                    // Replaces this step's token with the typed text in the format built so far.
                    dialogFormat = dialogFormat?.replace("[[$textInputID]]", currentInput?.text.toString())
                    // On the last step the keyboard and form are hidden and the position reset
                    // before navigating; otherwise the next step is shown.
                    if (selectedPosition + 1 == dialogTotal) {
                        hideKeyboard()
                        dialog1.visibility = View.GONE
                        selectedPosition = 0
                        openChat(dialogFormat, false)
                    } else {
                        // The next showPromptDialog appends this filled dialogFormat as the start
                        // of the next step.
                        selectedPosition++
                        showPromptDialog(dialogs, prompt)
                    }
                }

// Logic: Previous dialog
                backButton?.setOnClickListener {
                    // The re-render trims stepFormats, so this step's answer and every later one
                    // are dropped.
                    selectedPosition--
                    dialog1.visibility = View.GONE
                    showPromptDialog(dialogs, prompt)
                }

// Set close button action
                closeBtn?.setOnClickListener {
                    // Closing resets the position but keeps stepFormats; the next run starting at
                    // 0 clears them.
                    dialog1.visibility = View.GONE
                    selectedPosition = 0
                }
            }

            "image_input" -> {
        // The image step's form; unlike the text forms it wires no Back button.
        val dialog1 = view?.findViewById<ConstraintLayout>(R.id.dialog_box_item_2_img)
        // Show the dialog view
        dialog1?.visibility = View.VISIBLE

        // Set up UI elements
        val uploadImgLayout = dialog1?.findViewById<LinearLayout>(R.id.upload_img_layout)
        val dialogImg = dialog1?.findViewById<ImageView>(R.id.dialog_image)
        val mainImage = dialog1?.findViewById<TextView>(R.id.image_view_0)
        // Stored in the field so the picker result can enable it after the user picks an image.
        actionButton = dialog1?.findViewById(R.id.on_ready_logo_0)
        val dialogCloseButton = dialog1?.findViewById<ImageView>(R.id.close_button_1)

        dialog1?.findViewById<TextView>(R.id.main_title_1)?.text = mainTitle
        dialog1?.findViewById<TextView>(R.id.sub_title_1)?.text = subTitle
        dialog1?.findViewById<TextView>(R.id.dialog_run_text_box_item1)?.text = currentDialog.dialog_text

        // Load image into dialogImg
        dialogImg?.visibility = View.VISIBLE
        mainImage?.visibility = View.GONE

        val context = requireContext()
        Glide.with(context)
            .load(prompt.image_url)
            .into(dialogImg!!)

        applyDialogStyle(dialog1!!, dialogTotal)

        // Upload button click
        uploadImgLayout?.setOnClickListener {
            // ACTION_GET_CONTENT with an image MIME type lets the user choose any image source;
            // the result goes to pickImageLauncher.
            pickImageLauncher.launch(Intent(
                Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
            })
        }

        // Handle visibility/enable button logic
        if (imageUris.isNotEmpty()) {
            actionButton?.alpha = 1f
            actionButton?.isClickable = true
            actionButton?.isEnabled = true
        } else {
            actionButton?.alpha = 0.5f
            actionButton?.isClickable = false
            actionButton?.isEnabled = false
        }

        // Handle button click logic
        actionButton?.setOnClickListener {
            // The image step's token is replaced by an empty string, for example "Solve [[photo]]"
            // becomes "Solve ", and the image travels separately as a Uri.
            dialogFormat = dialogFormat?.replace("[[" + dialogs[selectedPosition].dialog_id + "]]", "")
            if (selectedPosition + 1 == dialogTotal) {
                dialog1.visibility = View.GONE
                selectedPosition = 0
                // attachedImage is true, so openChat adds imageUris[0] to the bundle.
                openChat(dialogFormat, true)
            } else {
                selectedPosition++
                showPromptDialog(dialogs, prompt)
            }
        }

        // Close button
        dialogCloseButton?.setOnClickListener {
            dialog1.visibility = View.GONE
            selectedPosition = 0
        }
            }

            "long_text_input" -> {
        // The long-text form uses its own EditText and its own watcher field.
        val dialog1 = view?.findViewById<ConstraintLayout>(R.id.dialog_box_item_long)
        val imageView = dialog1?.findViewById<ImageView>(R.id.dialog_image)
        val imageLabel = dialog1?.findViewById<TextView>(R.id.image_view_0)
        val sendButton = dialog1?.findViewById<TextView>(R.id.on_ready_logo_0)
        val closeButton = dialog1?.findViewById<ImageView>(R.id.close_button_1)
        dialog1?.findViewById<TextView>(R.id.main_title_1)?.text = mainTitle
        dialog1?.findViewById<TextView>(R.id.sub_title_1)?.text = subTitle

        dialog1?.findViewById<TextView>(R.id.dialog_run_text_box_item1)?.text = currentDialog.dialog_text

        val currentInput = dialog1?.findViewById<EditText>(R.id.user_input_long)
        val backButton = dialog1?.findViewById<TextView>(R.id.next_button_1)
        // Tapping the input box focuses the field and asks the input method to show the keyboard
        // explicitly.
        val inputBox = dialog1?.findViewById<LinearLayout>(R.id.dialog_long_add_img)
        currentInput?.text?.clear()
        // Send starts dimmed and disabled until text is typed.
        sendButton?.alpha = 0.5f
        sendButton?.isClickable = false
        sendButton?.isEnabled = false

        if (selectedPosition == 0) {
            backButton?.alpha = 0.5f
            backButton?.isClickable = false
            backButton?.isEnabled = false
        } else {
            backButton?.alpha = 1f
            backButton?.isClickable = true
            backButton?.isEnabled = true
        }

        // Tải ảnh
        dialog1?.visibility = View.VISIBLE
        applyDialogStyle(dialog1!!, dialogTotal)
        imageView?.visibility = View.VISIBLE
        imageLabel?.visibility = View.GONE
        Glide.with(requireContext()).load(prompt.image_url).into(imageView!!)

        inputBox?.setOnClickListener {
            currentInput?.requestFocus()
            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(currentInput, 0)
        }
        // longInputWatcher is separate from inputWatcher because this is a different field.
        currentInput?.removeTextChangedListener(longInputWatcher)
        currentInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val hasText = !s.isNullOrEmpty()
                sendButton?.alpha = if (hasText) 1f else 0.5f
                sendButton?.isClickable = hasText
                sendButton?.isEnabled = hasText
            }
        }.also { longInputWatcher = it })
        sendButton?.setOnClickListener {
            // Replaces this step's token with the long text.
            dialogFormat = dialogFormat?.replace("[[" + dialogs[selectedPosition].dialog_id + "]]", currentInput?.text.toString())
            if (selectedPosition + 1 == dialogTotal) {
                hideKeyboard()
                dialog1.visibility = View.GONE
                selectedPosition = 0
                openChat(dialogFormat, false)
            } else {
                selectedPosition++
                showPromptDialog(dialogs, prompt)
            }
        }

        backButton?.setOnClickListener {
            selectedPosition--
            dialog1.visibility = View.GONE
            showPromptDialog(dialogs, prompt)
        }

        // close bt
        closeButton?.setOnClickListener {
            dialog1.visibility = View.GONE
            selectedPosition = 0
        }
            }

            "number_input" -> {
                // Reuses text_input's form and field; text_input resets the input type to text
                // when it runs.
                val dialog1 = view?.findViewById<ConstraintLayout>(R.id.dialog_box_item_1)
        val imageView = dialog1?.findViewById<ImageView>(R.id.dialog_image)
        val imageLabel = dialog1?.findViewById<TextView>(R.id.image_view_0)
        val closeBtn = dialog1?.findViewById<ImageView>(R.id.close_button_1)
        val sendButton = dialog1?.findViewById<TextView>(R.id.on_ready_logo_0)
        dialog1?.findViewById<TextView>(R.id.main_title_1)?.text = mainTitle
        dialog1?.findViewById<TextView>(R.id.sub_title_1)?.text = subTitle
        val backButton = dialog1?.findViewById<TextView>(R.id.next_button_1)
        dialog1?.findViewById<TextView>(R.id.dialog_run_text_box_item1)?.text = currentDialog.dialog_text
        val uInput = dialog1?.findViewById<TextInputEditText>(R.id.user_input_1)
        // The input type is set before the field is cleared, so the cleared field opens with a
        // numeric keyboard.
        uInput?.inputType = InputType.TYPE_CLASS_NUMBER // only accept number

        dialog1?.visibility = View.VISIBLE
        sendButton?.isClickable = false
        sendButton?.isEnabled = false
        uInput?.text?.clear()

        applyDialogStyle(dialog1!!, dialogTotal)
        imageView?.visibility = View.VISIBLE
        imageLabel?.visibility = View.GONE
        Glide.with(requireContext()).load(prompt.image_url).into(imageView!!)
        if (selectedPosition == 0) {
            backButton?.alpha = 0.5f
            backButton?.isClickable = false
            backButton?.isEnabled = false
        } else {
            backButton?.alpha = 1f
            backButton?.isClickable = true
            backButton?.isEnabled = true
        }

        // Shares inputWatcher with text_input because both use user_input_1, so whichever watcher
        // was added last is removed.
        uInput?.removeTextChangedListener(inputWatcher)
        uInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val hasText = !s.isNullOrEmpty()
                sendButton?.alpha = if (hasText) 1f else 0.5f
                sendButton?.isClickable = hasText
                sendButton?.isEnabled = hasText
            }
        }.also { inputWatcher = it })
        sendButton?.setOnClickListener {
            // The digits typed replace this step's token.
            dialogFormat = dialogFormat?.replace("[[" + dialogs[selectedPosition].dialog_id + "]]", uInput?.text.toString())
            if (selectedPosition + 1 == dialogTotal) {
                hideKeyboard()
                dialog1.visibility = View.GONE
                selectedPosition = 0
                openChat(dialogFormat, false)
            } else {
                selectedPosition++
                showPromptDialog(dialogs, prompt)
            }
        }

        backButton?.setOnClickListener {
            selectedPosition--
            dialog1.visibility = View.GONE
            showPromptDialog(dialogs, prompt)
        }

        closeBtn?.setOnClickListener {
            dialog1.visibility = View.GONE
            selectedPosition = 0
        }
            }

            "multi_choice" -> {
                val dialog1 = view?.findViewById<ConstraintLayout>(R.id.dialog_box_item_multi)
        val imageView = dialog1?.findViewById<ImageView>(R.id.dialog_image)
        val imageLabel = dialog1?.findViewById<TextView>(R.id.image_view_0)
        val closeBtn = dialog1?.findViewById<ImageView>(R.id.close_button_1)

        dialog1?.findViewById<TextView>(R.id.main_title_1)?.text = mainTitle
        dialog1?.findViewById<TextView>(R.id.sub_title_1)?.text = subTitle
        dialog1?.findViewById<TextView>(R.id.dialog_run_text_box_item1)?.text = currentDialog.dialog_text

        val sendButton = dialog1?.findViewById<TextView>(R.id.on_ready_logo_0)
        val backButton = dialog1?.findViewById<TextView>(R.id.next_button_1)

        sendButton?.alpha = 0.5f
        sendButton?.isClickable = false
        sendButton?.isEnabled = false

        if (selectedPosition == 0) {
            backButton?.alpha = 0.5f
            backButton?.isClickable = false
            backButton?.isEnabled = false
        } else {
            backButton?.alpha = 1f
            backButton?.isClickable = true
            backButton?.isEnabled = true
        }

        // Each showing starts with an empty choice, so send stays disabled until an item is
        // tapped.
        var userChoice = ""
        val multiChoices: List<MultiChoiceItem> = currentDialog.multi_choice_items
        // A tap stores the item's text and enables send; a later tap replaces the stored choice.
        val multiChoiceSelectionListener: (Int) -> Unit = { position ->
            userChoice = multiChoices[position].item_text
            sendButton?.alpha = 1f
            sendButton?.isClickable = true
            sendButton?.isEnabled = true
        }
        // A new adapter is built each time the step is shown, from this step's items.
        val adapter = MultiChoiceAdapter(multiChoices, multiChoiceSelectionListener)
        val multiChoiceList = dialog1?.findViewById<RecyclerView>(R.id.multi_choice_rv)
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        multiChoiceList?.layoutManager = layoutManager
        multiChoiceList?.adapter = adapter

        applyDialogStyle(dialog1!!, dialogTotal)
        dialog1.visibility = View.VISIBLE

        sendButton?.setOnClickListener {
            // The chosen item's text replaces this step's token.
            dialogFormat = dialogFormat?.replace("[[" + dialogs[selectedPosition].dialog_id + "]]", userChoice)
            if (selectedPosition + 1 == dialogTotal) {
                dialog1.visibility = View.GONE
                selectedPosition = 0
                openChat(dialogFormat, false)
            } else {
                selectedPosition++
                showPromptDialog(dialogs, prompt)
            }
        }

        backButton?.setOnClickListener {
            selectedPosition--
            dialog1.visibility = View.GONE
            showPromptDialog(dialogs, prompt)
        }

        closeBtn?.setOnClickListener {
            dialog1.visibility = View.GONE
            selectedPosition = 0
        }
            }
        }


    }


    /**
     * Navigates to chat_detail_view with the prompt under "prompt" and, when attachedImage is
     * true, the first picked Uri as a string under "Image"; imageUris must not be empty in that
     * case.
     */
    fun openChat(prompt: String?, attachedImage: Boolean) {

        val bundle = Bundle().apply {
            putString("prompt", prompt)
            if (attachedImage)
                putString("Image", imageUris[0].toString())
        }
        pendingImage = false
        findNavController().navigate(R.id.chat_detail_view, bundle)

    }

    /**
     * Shows one dot per step and highlights the dot at selectedPosition. For example a total of 3
     * at position 1 shows dots 1 to 3, hides dot 4 and selects dot 2. A total outside 1 to 4
     * leaves visibility unchanged, and a position outside 0 to 3 leaves the backgrounds unchanged.
     */
    fun applyDialogStyle(dialog: ConstraintLayout,dialogTotal:Int) {
        val circle1: ImageView? = dialog.findViewById<ImageView?>(R.id.circle_item_1)
        val circle2: ImageView? = dialog.findViewById<ImageView?>(R.id.circle_item_2)
        val circle3: ImageView? = dialog.findViewById<ImageView?>(R.id.circle_item_3)
        val circle4: ImageView? = dialog.findViewById<ImageView?>(R.id.circle_item_4)

        when (dialogTotal) {
            1 -> {
                circle1?.visibility = View.VISIBLE
                circle2?.visibility = View.GONE
                circle3?.visibility = View.GONE
                circle4?.visibility = View.GONE
            }
            2 -> {
                circle1?.visibility = View.VISIBLE
                circle2?.visibility = View.VISIBLE
                circle3?.visibility = View.GONE
                circle4?.visibility = View.GONE
            }
            3 -> {
                circle1?.visibility = View.VISIBLE
                circle2?.visibility = View.VISIBLE
                circle3?.visibility = View.VISIBLE
                circle4?.visibility = View.GONE
            }
            4 -> {
                circle1?.visibility = View.VISIBLE
                circle2?.visibility = View.VISIBLE
                circle3?.visibility = View.VISIBLE
                circle4?.visibility = View.VISIBLE
            }

        }

        when (selectedPosition) {
            0 -> {
                circle1?.setBackgroundResource(R.drawable.bubble_selected)
                circle2?.setBackgroundResource(R.drawable.bubble_item_1)
                circle3?.setBackgroundResource(R.drawable.bubble_item_1)
                circle4?.setBackgroundResource(R.drawable.bubble_item_1)
            }
            1 -> {
                circle1?.setBackgroundResource(R.drawable.bubble_item_1)
                circle2?.setBackgroundResource(R.drawable.bubble_selected)
                circle3?.setBackgroundResource(R.drawable.bubble_item_1)
                circle4?.setBackgroundResource(R.drawable.bubble_item_1)
            }
            2 -> {
                circle1?.setBackgroundResource(R.drawable.bubble_item_1)
                circle2?.setBackgroundResource(R.drawable.bubble_item_1)
                circle3?.setBackgroundResource(R.drawable.bubble_selected)
                circle4?.setBackgroundResource(R.drawable.bubble_item_1)
            }
            3 -> {
                circle1?.setBackgroundResource(R.drawable.bubble_item_1)
                circle2?.setBackgroundResource(R.drawable.bubble_item_1)
                circle3?.setBackgroundResource(R.drawable.bubble_item_1)
                circle4?.setBackgroundResource(R.drawable.bubble_selected)
            }
        }
    }

    /**
     * With camera permission granted it navigates to cameraFragment; without it the request runs,
     * and permissionLauncher calls this method again on grant, while a denial does nothing.
     */
    fun openCamera() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Camera permission already granted
            val bundle = Bundle().apply {
                // If any category has type "image_with_ready_prompt", the bundle gets the prompt
                // of category 0; the loop only decides whether "prompt" is set, and repeated
                // matches write the same value.
                promptsData?.prompt_category?.forEach(){
                    if (it.type=="image_with_ready_prompt"){
                        putString("prompt", promptsData?.prompt_category?.get(0)?.prompt)
                    }
                }

            }
            findNavController().navigate(
                R.id.cameraFragment,
                bundle
            )
        } else {
            // Request permission
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Stores 2 under "addCreditQ" before showing the subscription dialog; the host must be a
     * MainActivity or the cast throws.
     */
    fun showAddCreditDialog() {
        preferences.edit().putInt("addCreditQ", 2).apply()
        val activity: MainActivity = requireActivity() as MainActivity  // get hosting activity
        val dialog = SubscribeDialog(activity, requireActivity())
        // A transparent window background so only the dialog's own layout is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    fun hideKeyboard() {
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard using the window token of the fragment's root view.
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Logs each paid MAX impression to Firebase as an ad_impression event carrying the ad unit,
     * network, format, currency and revenue value.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        // Thêm log trước khi gửi
        Log.d("Firebase", "MAX Revenue sent to Firebase (Home)")

        // The banner view must have been set up before revenue is reported
        maxAdView

        // MAX reports the revenue as a Double, which goes into the "value" parameter.
        val adRevenue = ad.revenue

        val params = Bundle().apply {
            putString("ad_unit_id", ad.adUnitId)
            putString("network_name", ad.networkName)
            putString("ad_format", ad.format.label)
            putString("currency", "USD")  // Đảm bảo đơn vị là USD
            putDouble("value", adRevenue)
        }

        // Gửi sự kiện quảng cáo đến Firebase
        firebaseAnalytics.logEvent("ad_impression", params)
    }

    /**
     * Only a MainActivity host gets this fragment as its chatFragmentHost; any other host gets no
     * registration.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Register this fragment with the hosting MainActivity
        if (context is MainActivity) {
            context.chatFragmentHost = this
        }
    }

}
