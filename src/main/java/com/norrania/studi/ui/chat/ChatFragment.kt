/*
 * Drives one chat screen. It opens or creates a chat row in the local database and shows up to two
 * attached images as previews. It sends the typed text, with any images, to the Gemini client on a
 * background coroutine and passes the reply to MessageSendTask on the UI thread. Startup state
 * comes from the "subs" shared preferences and the fragment arguments. onViewCreated must run
 * first, because it assigns dbHelper, chatId, creditManager, geminiClient and the views that
 * runGemini, regen and onAction use. Credits gate the quick actions and the automatic first send,
 * and paid ad revenue is logged to Firebase Analytics.
 */
package com.norrania.studi.ui.chat

import app.analytics.FirebaseAnalyticsHolder
import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.ChatFragmentHost
import callbacks.TaggedCallback
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxAdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrania.studi.ConnectionRetryClickListener
import com.norrania.studi.FinishDialogClickListener
import com.norrania.studi.MainActivity
import com.norrania.studi.R
import com.norrania.studi.SubscribeDialog
import com.norrania.studi.adapter.CameraAdapter
import com.norrania.studi.adapter.ChatMessageAdapter
import com.norrania.studi.api.GeminiRestClient
import com.norrania.studi.data.CameraItem
import com.norrania.studi.data.ChatModel
import com.norrania.studi.data.CreditManager
import com.norrania.studi.data.Messages
import com.norrania.studi.util.UriFileHelper
import database.ChatDatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.ads.ClickDispatcher
import viewmodel.ChatViewModel
import java.io.File
import java.util.Random
import kotlin.collections.emptySet
import kotlin.math.min

/**
 * Implements ChatFragmentHost so string actions can reach onAction, and MaxAdRevenueListener so
 * banner revenue reaches onAdRevenuePaid.
 */
class ChatFragment : Fragment(), ChatFragmentHost, MaxAdRevenueListener {

    lateinit var sendMsgBtn: CardView
    lateinit var preferences: SharedPreferences
    /**
     * In-memory list that the adapter renders. runGemini appends to it and passes the same
     * instance to the reply tasks, so it has to be the list given to ChatMessageAdapter.
     */
    lateinit var messages: ArrayList<Messages>
    lateinit var viewModel: ChatViewModel

    lateinit var recycler: RecyclerView
    /**
     * Null until onViewCreated builds it; runGemini reads it with ?. when it refreshes earlier
     * replies.
     */
    var chatAdapter: ChatMessageAdapter? = null
    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. It navigates to the camera destination only when the CAMERA
     * entry in the result map is true, so a denial or a missing entry does nothing.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { if (it[Manifest.permission.CAMERA] == true) findNavController().navigate(R.id.cameraFragment) }
    lateinit var loadMsgChat: LinearLayout
    lateinit var imageLinearLayout: LinearLayout
    lateinit var input: TextInputEditText
    lateinit var maxAdView: MaxAdView

    lateinit var firebaseAnalytics: FirebaseAnalytics
    val handler = Handler()
    var handlerActive = true

    val pendingRunnable = Runnable { }
    lateinit var geminiClient: GeminiRestClient
    lateinit var sendMsgChat: ImageView
    lateinit var dbHelper: ChatDatabaseHelper
    /**
     * Row id of the chat on screen. It stays 0 until onViewCreated calls createChat; onDestroy and
     * every database write use it.
     */
    var chatId: Long = 0
    /**
     * Set when a preview's first image loads and is copied; runGemini uses it to choose between
     * the text-only path and the image path.
     */
    var hasImages: Boolean = false
    /**
     * Paths of file copies made by UriFileHelper for the two preview slots. The background send
     * clears each one after storing it, so a later message does not reuse it.
     */
    var firstImagePath: String? = null
    var secondImagePath: String? = null
    /**
     * Prompt taken from the arguments. Sent text equal to it is stored with different flags than
     * ordinary text.
     */
    var prompt : String? = null
    lateinit var creditManager: CreditManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so its messages outlive a view recreation and the resumed
        // branch in onViewCreated can show them again.
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)

    }
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View {
        val mainActivity = requireActivity()
        // Hides the activity's bottom navigation so the chat fills the screen.
        val navigationBar = mainActivity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        navigationBar.visibility = View.GONE
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }
    override fun onDestroy() {
        super.onDestroy()
        // dbHelper is assigned only in onViewCreated, so a fragment destroyed before its view
        // existed skips the lookup instead of throwing.
        val chat: ChatModel? = if (::dbHelper.isInitialized) dbHelper.getChat(chatId) else null
        val messages = chat?.messages

        // Deletes only a chat that was found and holds no messages, so leaving without sending
        // leaves no empty row. A null chat or a null message list keeps the row.
        if (messages != null && messages.isEmpty()) {
            dbHelper.deleteChat(chatId)
        }

    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Opens the chats database; onDestroy and the background sends go through this helper.
        dbHelper = ChatDatabaseHelper(requireContext(), "chats.db", null, 6)
        messages = arrayListOf()
        preferences = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE)
        input = view.findViewById(R.id.input)
        // resumed is a one-shot flag: it is reset to false right away, so only the next view
        // creation takes this branch.
        val resumed = preferences.getBoolean("resumed",false)
        if (resumed)
        {
            // The resumed branch still creates a new chat row, but it shows the view model's
            // earlier messages when there are any.
            chatId = dbHelper.createChat(null, null, null)
            preferences.edit {
                putBoolean("resumed",false)
            }
            if (viewModel.messages != null && viewModel.messages!!.isNotEmpty()) {
                messages = viewModel.messages!!
            }

            // URIs saved under this key are shown as previews, then the set is emptied so the same
            // images are not attached twice.
            val uriStrings = preferences.getStringSet("GalleryImgFromCamFragList", emptySet())
            val list = ArrayList(uriStrings?.map { Uri.parse(it) } ?: emptyList())
            if (!list.isEmpty())
            {

                showImagePreviews(list)
            }
            preferences.edit {
                putStringSet("GalleryImgFromCamFragList", emptySet())
            }
        }
        else {
            // A non-empty MsgImgUrl seeds the new chat with that image, title and message, and is
            // then reset so the next chat starts blank. Otherwise an empty chat is created.
            val uri = preferences.getString("MsgImgUrl","")
            val promptTitle = preferences.getString("promptTitle","")
            val inMessage = preferences.getString("inMessage","")
            if (uri != null && uri.isNotEmpty()) {
                chatId = dbHelper.createChat(uri,promptTitle,inMessage)
                preferences.edit {
                    putString("MsgImgUrl", "")
                }
            }
            else {
                chatId = dbHelper.createChat(null,null,null)
            }

            val uriStrings = preferences.getStringSet("GalleryImgFromCamFragList", emptySet())
            val list = ArrayList(uriStrings?.map { Uri.parse(it) } ?: emptyList())
            if (!list.isEmpty())
            {

                showImagePreviews(list)
            }
            preferences.edit {
                putStringSet("GalleryImgFromCamFragList", emptySet())
            }

        }
        creditManager = CreditManager(requireContext())
        preferences = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE)
        sendMsgBtn = requireView().findViewById(R.id.send_btn)
        val microphoneBtn = requireView().findViewById<ImageView>(R.id.voiceVs)
        val cameraBtn = requireView().findViewById<ImageView>(R.id.camera_btn)

        recycler = requireView().findViewById(R.id.recycler)
        imageLinearLayout = requireView().findViewById(R.id.image_preview_container)
        val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.chat_nesteScroll)

        sendMsgChat = requireView().findViewById(R.id.send_btn_chat)
        loadMsgChat = requireView().findViewById(R.id.load_btn_chat)

        firebaseAnalytics = FirebaseAnalyticsHolder.getAnalytics()
        maxAdView = requireView().findViewById<MaxAdView>(R.id.maxAdViewChat)
        // The banner starts hidden. Its visibility later decides whether the crop and identify
        // actions check credits first.
        maxAdView.visibility = View.GONE
        val quickMsgChat = requireView().findViewById<RecyclerView>(R.id.quickActions)

        // The labels double as keys: the click handler below matches on the same getString
        // results.
        val cameraActions = listOf(
            CameraItem(getString(R.string.real_world), R.drawable.g_image),
            CameraItem(getString(R.string.crop), R.drawable.crop_image),
            CameraItem(getString(R.string.identify), R.drawable.id),
        )

        quickMsgChat.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        val quickActionAdapter = CameraAdapter(cameraActions) {
            item->
            when (item.label)
            {
                getString(R.string.real_world)-> {

                    // Gallery pick that allows several images; the result comes back through
                    // onActivityResult with request code 1.
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                        setType("image/*")
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        addCategory(Intent.CATEGORY_OPENABLE)
                    }
                    startActivityForResult(Intent.createChooser(intent, "Select Pictures"), 1)
                }
                getString(R.string.crop)->{
                    // With the banner visible, the send button is dimmed and disabled. The crop
                    // sheet opens only if credits are left or a purchase is recorded; otherwise
                    // addCreditQ = 1 and the follow-up action are stored before the subscribe
                    // dialog is shown.
                    if (maxAdView.isVisible)
                    {
                        sendMsgBtn.alpha = 0.5f
                        sendMsgBtn.isClickable = false
                        sendMsgBtn.isEnabled = false
                        if (creditManager.getCurrentCredits() > 0) {
                            CropView().show(requireActivity().supportFragmentManager, "CropView")
                        }
                        else if  (preferences.getBoolean("isBought",false)) {
                            CropView().show(requireActivity().supportFragmentManager, "CropView")
                        }
                        else {
                            preferences.edit {
                                putInt("addCreditQ",1)
                            }
                            preferences.edit {
                                putString("action","OPEN_IMAGE_CROP_FRAGMENT")
                            }
                            val dialog = SubscribeDialog(requireActivity() as MainActivity,requireActivity())
                            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.show()
                        }
                    }
                    else {
                        if (creditManager.getCurrentCredits() > 0) {
                            CropView().show(requireActivity().supportFragmentManager, "CropView")
                        }
                        else if  (preferences.getBoolean("isBought",false)) {
                            CropView().show(requireActivity().supportFragmentManager, "CropView")
                        }
                        else {

                            CropView().show(requireActivity().supportFragmentManager, "CropView")
                        }
                    }
                }
                getString(R.string.identify)->{
                    // Same gating as the crop action, with OPEN_ID_FRAGMENT stored as the
                    // follow-up action.
                    if (maxAdView.isVisible)
                    {
                        sendMsgBtn.alpha = 0.5f
                        sendMsgBtn.isClickable = false
                        sendMsgBtn.isEnabled = false
                        if (creditManager.getCurrentCredits() > 0) {
                            IdentifyAddTextView().show(requireActivity().supportFragmentManager, "IdentifyAddTextView")
                        }
                        else if  (preferences.getBoolean("isBought",false)) {
                            IdentifyAddTextView().show(requireActivity().supportFragmentManager, "IdentifyAddTextView")
                        }
                        else {
                            preferences.edit {
                                putInt("addCreditQ",1)
                            }
                            preferences.edit {
                                putString("action","OPEN_ID_FRAGMENT")
                            }
                            val dialog = SubscribeDialog(requireActivity() as MainActivity,requireActivity())
                            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.show()
                        }
                    }
                    else {
                        if (creditManager.getCurrentCredits() > 0) {
                            IdentifyAddTextView().show(requireActivity().supportFragmentManager, "IdentifyAddTextView")
                        }
                        else if  (preferences.getBoolean("isBought",false)) {
                            IdentifyAddTextView().show(requireActivity().supportFragmentManager, "IdentifyAddTextView")
                        }
                        else {
                            IdentifyAddTextView().show(requireActivity().supportFragmentManager, "IdentifyAddTextView")
                        }
                    }
                }
            }
        }
        quickMsgChat.adapter = quickActionAdapter
        // The send button starts dimmed and disabled; SendButtonWatcher is attached to the input
        // near the end of this method.
        sendMsgBtn.alpha = 0.5f
        sendMsgBtn.isClickable = false
        sendMsgBtn.isEnabled = false
        // Focuses the input and asks for the soft keyboard so typing can start at once.
        input.requestFocus()
        input.post(ChatUiTask(this, 4))
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        geminiClient = GeminiRestClient.getInstance(requireContext())
        // Clears the client's history so this chat starts without earlier turns.
        geminiClient.history.clear()
        Log.d("RemoteConfig", "Using model: ${geminiClient.modelName}")
        // The log runs only when grantDailyCredits returns true. credits is read after the grant,
        // so the send check below counts any credits just granted.
        if (creditManager.grantDailyCredits()) {
            Log.i("Credit","You received 5 credits for today. Current credits: ${creditManager.getCurrentCredits()}")
        }
        val credits = creditManager.getCurrentCredits()
        try {
            prompt = arguments?.getString("prompt")
            val image = arguments?.getString("Image")
            // A prompt argument is put into the input for the user, the send button stays
            // disabled, and the image bounce starts.
            if (prompt != null && prompt!!.length > 0)
            {
                val defText = SpannableStringBuilder(prompt)
                input.text = defText
                sendMsgBtn.alpha = 0.5f
                sendMsgBtn.isClickable = false
                sendMsgBtn.isEnabled = false
                startBounceAnimation()

            }
            // The Image argument is a single URI string, shown as the first preview.
            if (image != null && image.length > 0)
            {

                val imageUris = ArrayList<Uri>()
                imageUris.add(Uri.parse(image))

                showImagePreviews(imageUris)
            }
            // With neither argument, the quick actions are hidden and the scroll view's bottom
            // margin drops to 2dp; at density 3.0 that is (2 * 3.0).toInt() = 6 pixels.
            if (prompt == null || prompt!!.isEmpty()) {
                if (image == null || image.isEmpty()) {
                    quickMsgChat.visibility = View.GONE
                    val params = nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = (2 * nestedScrollView.context.resources.displayMetrics.density).toInt()
                    nestedScrollView.layoutParams = params
                }
            }
            // With a prompt or an image and credits left, the quick actions row is shown and the
            // bottom margin becomes 58dp (174 pixels at density 3.0). One credit is deducted and
            // the message is sent at once.
            if ((prompt != null && prompt!!.length > 0) || (image != null && image.length > 0)) {
                if (credits > 0) {
                    quickMsgChat.visibility = View.VISIBLE
                    val params = nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = (58 * nestedScrollView.context.resources.displayMetrics.density).toInt()
                    nestedScrollView.layoutParams = params

                        creditManager.deductCredit(1)
                        runGemini(messages, recycler, input, imageLinearLayout)

                } else {
                    val isBought = preferences.getBoolean("isBought", false)
                    // The purchase state is not enforced here; the message is sent either way
                    if (isBought || true) {
                        runGemini(messages, recycler, input, imageLinearLayout)
                    } else {
                        hideKeyboard()
                        showSubscribeDialog()
                    }
                }
            }

        } catch (e: IllegalStateException) {
            // An IllegalStateException inside the block is only logged, and setup goes on to the
            // listeners below.
            Log.i("NoArgs", e.message.toString())
        }
        input.addTextChangedListener(SendButtonWatcher(0, this))
        dbHelper.getChat(chatId)
        val chatController = ChatController(0,this,view)
        // The adapter gets the same messages instance that runGemini appends to, so the position
        // that runGemini notifies refers to this list.
        chatAdapter = ChatMessageAdapter(viewLifecycleOwner,messages,dbHelper,chatController,this)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = chatAdapter
        recycler.itemAnimator = null
        val layout = requireView().findViewById<ConstraintLayout>(R.id.chatsDrawer)
        // The microphone button and the chatCancel row both drive the chats drawer through
        // LayoutToggleListener, with modes 0 and 1.
        microphoneBtn.setOnClickListener(LayoutToggleListener(layout,0))
        layout.findViewById<LinearLayout>(R.id.newChat).setOnClickListener(ClickDispatcher(12,layout,this@ChatFragment))
        // ChatClickListener modes 0, 1 and 2 are bound to clear chat, camera and send.
        layout.findViewById<LinearLayout>(R.id.clearChat).setOnClickListener (ChatClickListener(this@ChatFragment,0))
        layout.findViewById<LinearLayout>(R.id.chatCancel).setOnClickListener (LayoutToggleListener(layout,1))
        cameraBtn.setOnClickListener(ChatClickListener(this@ChatFragment,1))
        sendMsgBtn.setOnClickListener(ChatClickListener(this@ChatFragment,2))
        chatAdapter!!.registerAdapterDataObserver(ChatFailureTask(nestedScrollView,this@ChatFragment))
        // Runs last, after the screen is built. With no connection, an alert offers Retry and
        // Close.
        checkInternetConnection()
    }
    /**
     * Moves the Img view up 20 pixels and back, 500 ms each way, without end. It then posts
     * ChatUiTask modes 0 and 1 after 250 and 350 ms on Handlers tied to the calling thread's
     * looper.
     */
    fun startBounceAnimation() {
        val frame = view?.findViewById<ImageView>(R.id.Img)
        val bounceAnimator = ObjectAnimator.ofFloat(frame, "translationY", -20f)
        bounceAnimator.duration = 500
        bounceAnimator.repeatMode = ObjectAnimator.REVERSE
        bounceAnimator.repeatCount = ObjectAnimator.INFINITE
        bounceAnimator.start()

        Handler().postDelayed(ChatUiTask(this,0), 250)
        Handler().postDelayed(ChatUiTask(this,1), 350)
    }

    /**
     * showSubscribeDialog stores "RUN_GEMINI" under the action key. This case deducts one credit
     * and sends the current input; any other action string is ignored.
     */
    override fun onAction(actionType: String) {
        when (actionType)
        {
            "RUN_GEMINI" ->{
                creditManager.deductCredit(1)
                runGemini(messages, recycler, input, imageLinearLayout)
            }
        }
    }
    fun checkInternetConnection()
    {
        // MainActivity.isInternetAvailable decides. On no connection, a dialog with the launcher
        // icon offers Retry and Close through listeners that get this fragment and mode 1.
        if (!MainActivity.isInternetAvailable(requireContext()))
        {
            val builder = AlertDialog.Builder(requireContext())
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setTitle("Gemini")
            builder.setMessage("Check Internet Connection")
            builder.setPositiveButton("Retry", ConnectionRetryClickListener(this,builder,1))
            builder.setNegativeButton("Close", FinishDialogClickListener(this,1))

            builder.show()
        }
    }
    fun showImagePreviews(list: ArrayList<Uri>)
    {
        // Fills the two preview cards from the first two URIs, copies each image to a file and
        // keeps the paths for runGemini. An empty list or a detached fragment does nothing. For
        // one URI the second card is hidden and the old second path is dropped; for three, only
        // list[0] and list[1] are used.
        if (list.isNotEmpty() && activity != null) {
            val imagePreviewContainer = view?.findViewById<LinearLayout>(R.id.image_preview_container)
            val previewImageViewContainerOne = view?.findViewById<CardView>(R.id.preview_image_view_container_one)
            val previewImageViewContainerTwo = view?.findViewById<CardView>(R.id.preview_image_view_container_two)
            val previewImageViewOne = view?.findViewById<ImageView>(R.id.preview_image_view_one)
            val previewImageViewTwo = view?.findViewById<ImageView>(R.id.preview_image_view_two)
            val removeImageViewOne = view?.findViewById<ImageView>(R.id.preview_image_remove_one)
            val removeImageViewTwo = view?.findViewById<ImageView>(R.id.preview_image_remove_two)

            imagePreviewContainer?.visibility = View.VISIBLE

            if (list.size >= 2) {
                previewImageViewContainerTwo?.visibility = View.VISIBLE
                previewImageViewContainerOne?.visibility = View.VISIBLE
            } else {
                previewImageViewContainerOne?.visibility = View.VISIBLE
                previewImageViewContainerTwo?.visibility = View.GONE
                secondImagePath = null // an earlier pick's second picture is not sent with this one
            }

            // hasImages is set before loading and reset to false if the first image fails to
            // display or copy. In that case the method returns without wiring the remove buttons.
            hasImages = true
            try {
                previewImageViewOne?.setImageURI(list[0])
            } catch (e: Exception) {
                Log.e("ChatFragment", "Failed to load first image", e)
                hasImages = false
                return
            }

            try {
                firstImagePath = UriFileHelper.copyToFile(requireContext(), list[0])
            } catch (e: Exception) {
                Log.e("ChatFragment", "Failed to load first image", e)
                hasImages = false
                return
            }

            // A failure on the second image is only logged; the first image stays attached.
            if (list.size >= 2) {
                try {
                    previewImageViewTwo?.setImageURI(list[1])
                    secondImagePath = UriFileHelper.copyToFile(requireContext(), list[1])
                } catch (e: Exception) {
                    Log.e("ChatFragment", "Failed to load second image", e)
                }
            }
            // Each remove button gets the list, both cards and the container, with 0 for the first
            // slot's button and 1 for the second's.
            removeImageViewOne?.setOnClickListener(TaggedCallback(previewImageViewOne,previewImageViewContainerOne,list,this,previewImageViewContainerTwo, imagePreviewContainer,0))

            removeImageViewTwo?.setOnClickListener (TaggedCallback(previewImageViewTwo,previewImageViewContainerTwo,list,this,previewImageViewContainerOne, imagePreviewContainer,1))
        }
    }
    fun hideKeyboard() {
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Clears the active flag and removes any queued pendingRunnable from handler; resumeHandler
     * sets the flag again and posts it.
     */
    fun pauseHandler() {
        handlerActive = false
        handler.removeCallbacks(pendingRunnable)
    }

    fun resumeHandler() {
        handlerActive = true
        handler.post(pendingRunnable)
    }
    fun runGemini(messages: ArrayList<Messages>,recyclerView: RecyclerView,messageInput: TextInputEditText,imagePreviewContainer: LinearLayout)
    {
        // Sends the typed text. It hides the keyboard, swaps the send icon for the loader and
        // appends the user message to messages and the adapter. Then, on Dispatchers.IO, it stores
        // the message, calls geminiClient.sendMessage and passes the reply to MessageSendTask.
        // Text-only sends use mode 2 and image sends use mode 3, for both replies and
        // ChatErrorTask. Empty input only shows a toast.
        if (!messageInput.text.isNullOrEmpty()) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
            // Random id for the list entry. The database writes below build their own Messages
            // with fresh random ids, so the two ids differ.
            val id = Random().nextLong()
            sendMsgChat.visibility = View.GONE
            loadMsgChat.visibility = View.VISIBLE
            // The text is read before the input is cleared, and the coroutine works on this copy.
            val inMessage = messageInput.text.toString()
            messageInput.setText("")
            imagePreviewContainer.visibility = View.GONE
            // The entry built depends on which image paths are set: both, only the first, or only
            // the second. When only the first is set and the text equals the argument prompt, the
            // last flag is true.
            if (hasImages) {
                if (firstImagePath != null && secondImagePath != null)
                {
                    messages.add(Messages(id,chatId,inMessage, firstImagePath, secondImagePath,true,false,false))
                }
                if (firstImagePath != null && secondImagePath == null )
                {
                    if (prompt != null && prompt == inMessage)
                    {
                        messages.add(Messages(id,chatId,inMessage, firstImagePath, null,true,false,true))
                    }
                    else {
                        messages.add(Messages(id,chatId,inMessage, firstImagePath, null,true,false,false))
                    }
                }
                if (secondImagePath != null && firstImagePath == null)
                {
                    messages.add(Messages(id,chatId,inMessage, null, secondImagePath,true,false,false))
                }
            } else {

                // A text-only entry that matches the argument prompt gets true for its last two
                // flags; any other gets false.
                if (prompt != null && prompt == inMessage)
                {
                    messages.add(Messages(Random().nextLong(),chatId,inMessage, null, null,true,true,true))
                }
                else {
                    messages.add(Messages(Random().nextLong(),chatId,inMessage, null, null,true,false,false))
                }
            }
                // The new entry is last in the list, so its position is itemCount - 1. For
                // example, with three entries after the add, position 2 is inserted.
                recyclerView.adapter?.notifyItemInserted(recyclerView.adapter!!.itemCount - 1)
            // Every reply already in the list is refreshed at its position from the adapter's
            // positionMap, with -1 used when the map has no entry.
            for (message in messages)
            {
                if (!message.isSentByUser)
                {
                    chatAdapter?.let { adapter ->
                        val position = adapter.positionMap?.get(message) ?: -1
                        recyclerView.adapter?.notifyItemChanged(position)
                    }
                }
            }
            // GlobalScope keeps the request running after the fragment goes away.
            // activity?.runOnUiThread then does nothing once the fragment is detached.
            GlobalScope.launch(Dispatchers.IO) {
                if (!hasImages) {
                    try {
                        // The database row gets the same flags as the list entry built above.
                        if (prompt != null && prompt == inMessage) {
                            val userMessage = Messages(Random().nextLong(), chatId, inMessage, null, null, true, true, true)
                            dbHelper.addMessage(chatId, userMessage.text, null, null, true, true, true)
                        } else {
                            val userMessage = Messages(Random().nextLong(), chatId, inMessage, null, null, true, false, false)
                            dbHelper.addMessage(chatId, userMessage.text, null, null, true, false, false)
                        }
                        // getOrThrow turns a failed Result into an exception, so the catch below
                        // routes it to ChatErrorTask.
                        val responseFromGemini = geminiClient.sendMessage(inMessage, null).getOrThrow()
                        Log.i("Response", responseFromGemini)
                        activity?.runOnUiThread(MessageSendTask(this@ChatFragment, responseFromGemini, messages, recyclerView, 2))
                    } catch (e: Exception) {
                        Log.e("AIError", e.message.toString())
                        try {
                            activity?.runOnUiThread(ChatErrorTask(this@ChatFragment, e, 2))
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                } else {
                    try {
                        // Bitmaps that fail to load are skipped, so the request can carry fewer
                        // images than the stored message names.
                        val images = ArrayList<Bitmap>()
                        val firstPath = firstImagePath
                        if (firstPath != null) {
                            if (secondImagePath != null) {
                                loadBitmapFromFile(firstPath)?.let { images.add(it) }
                                loadBitmapFromFile(secondImagePath!!)?.let { images.add(it) }
                                val userMessage = Messages(Random().nextLong(), chatId, inMessage, firstImagePath, secondImagePath, true, false, false)
                                if (prompt != null && prompt == inMessage) {
                                    dbHelper.addMessage(chatId, userMessage.text, firstImagePath, secondImagePath, true, false, true)
                                } else {
                                    dbHelper.addMessage(chatId, userMessage.text, firstImagePath, secondImagePath, true, false, false)
                                }
                                // The paths are cleared after the database write so the next send
                                // does not attach them again.
                                firstImagePath = null
                                secondImagePath = null
                            } else {
                                loadBitmapFromFile(firstPath)?.let { images.add(it) }
                                val userMessage = Messages(Random().nextLong(), chatId, inMessage, firstImagePath, null, true, false, false)
                                if (prompt != null && prompt == inMessage) {
                                    dbHelper.addMessage(chatId, userMessage.text, firstImagePath, null, true, false, true)
                                } else {
                                    dbHelper.addMessage(chatId, userMessage.text, firstImagePath, null, true, false, false)
                                }
                                firstImagePath = null
                            }
                        } else {
                            // With neither path set, the coroutine ends here: no request is sent
                            // and no reply task runs.
                            val secondPath = secondImagePath ?: return@launch
                            loadBitmapFromFile(secondPath)?.let { images.add(it) }
                            val userMessage = Messages(Random().nextLong(), chatId, inMessage, null, secondImagePath, true, false, false)
                            if (prompt != null && prompt == inMessage) {
                                dbHelper.addMessage(chatId, userMessage.text, null, secondImagePath, true, false, true)
                            } else {
                                dbHelper.addMessage(chatId, userMessage.text, null, secondImagePath, true, false, false)
                            }
                            secondImagePath = null
                        }
                        val responseFromGemini = geminiClient.sendMessage(inMessage, images).getOrThrow()
                        activity?.runOnUiThread(MessageSendTask(this@ChatFragment, responseFromGemini, messages, recyclerView, 3))
                    } catch (e: Exception) {
                        Log.e("AIError", e.message.toString())
                        activity?.runOnUiThread(ChatErrorTask(this@ChatFragment, e, 3))
                    }
                }
            }
        } else {
            Toast.makeText(requireContext(), "Write something", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Asks the client again for a reply to userMsg, with "regenerate " put before its text; "what
     * is pi" goes out as "regenerate what is pi". Replies go to MessageSendTask with mode 0 for
     * text and 1 for images, and errors go to ChatErrorTask with the same mode.
     */
    fun regen(messages: ArrayList<Messages>, recyclerView: RecyclerView, userMsg: Messages, containImage: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            if (!containImage) {
                try {
                    val response = geminiClient.sendMessage("regenerate " + userMsg.text, null).getOrThrow()
                    Log.i("Response", response)
                    activity?.runOnUiThread(MessageSendTask(this@ChatFragment, response, messages, recyclerView, 0))
                } catch (e: Exception) {
                    Log.e("AIError", e.message.toString())
                    activity?.runOnUiThread(ChatErrorTask(this@ChatFragment, e, 0))
                }
            } else {
                try {
                    val images = ArrayList<Bitmap>()
                    if (userMsg.imagePath != null) {
                        loadBitmapFromFile(userMsg.imagePath!!)?.let { images.add(it) }
                    }
                    if (userMsg.imagePath2 != null) {
                        loadBitmapFromFile(userMsg.imagePath2!!)?.let { images.add(it) }
                    }
                    // If neither stored file decodes, nothing is sent and no task runs.
                    if (images.isEmpty()) {
                        return@launch
                    }
                    val response = geminiClient.sendMessage("regenerate " + userMsg.text, images).getOrThrow()
                    activity?.runOnUiThread(MessageSendTask(this@ChatFragment, response, messages, recyclerView, 1))
                } catch (e: Exception) {
                    Log.e("AIError", e.message.toString())
                    activity?.runOnUiThread(ChatErrorTask(this@ChatFragment, e, 1))
                }
            }
        }
    }
    // Replaces the "New Chat" title with the first visible message
    fun updateChatTitle(messages: ArrayList<Messages>) {
        // Only a title still equal to "New Chat" is changed. The list must hold at least one
        // message, because messages[0] is read without a size check. A hidden first message falls
        // through to messages[1] when there is one, and the chosen text is also saved as the
        // chat's title in the database.
        val title = view?.findViewById<TextView>(R.id.chat_title)?.text
        if (title == "New Chat") {
            if (!messages[0].isHidden) {
                view?.findViewById<TextView>(R.id.chat_title)?.text = messages[0].text
                dbHelper.updateTitle(chatId, messages[0].text)
                return
            }
            if (messages.size > 1) {
                view?.findViewById<TextView>(R.id.chat_title)?.text = messages[1].text
                dbHelper.updateTitle(chatId, messages[1].text)
            }
        }
    }
    /**
     * Returns null when the file is missing or decoding throws. BitmapFactory.decodeFile also
     * returns null for data it cannot decode, so callers handle null either way.
     */
    fun loadBitmapFromFile(filePath: String): Bitmap? {
        if (!File(filePath).exists()) {
            Log.e("LoadImage", "Image file not found: $filePath")
            return null
        }
        return try {
            BitmapFactory.decodeFile(filePath)
        } catch (e: Exception) {
            Log.e("LoadImage", "Error loading bitmap from $filePath", e)
            null
        }
    }
    /**
     * Stores addCreditQ = 1 and the action RUN_GEMINI, which matches the case handled in onAction,
     * then shows the dialog with a transparent window background.
     */
    fun showSubscribeDialog() {
        preferences.edit {
            putInt("addCreditQ", 1)
        }
        preferences.edit {
            putString("action","RUN_GEMINI")
        }
        val dialog = SubscribeDialog((requireActivity() as MainActivity),requireActivity())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
    /**
     * Logs each paid MAX ad as an ad_impression event with its unit id, network, format label and
     * revenue as value, with the currency fixed to USD.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        Log.d("Firebase", "MAX Revenue sent to Firebase (Chat)")
        maxAdView.let {
        }
        val revenue = ad.revenue
        val adUnitId = ad.getAdUnitId()
        val networkName = ad.getNetworkName()
        val adFormat = ad.getFormat().getLabel()

        val params = Bundle()
        params.putString("ad_unit_id", adUnitId)
        params.putString("network_name", networkName)
        params.putString("ad_format", adFormat)
        params.putDouble("value", revenue)
        params.putString("currency", "USD")

        firebaseAnalytics.logEvent("ad_impression", params)
    }
    /**
     * Registers this fragment as MainActivity's currentFragment; attaching to any other activity
     * sets nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            context.currentFragment = this
        }
    }
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the gallery pick from request code 1, and only a successful result with data.
        // Multi-select results arrive in clipData, capped at three items, and the previews are
        // rebuilt after each added URI; a single pick arrives in data.data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val imagesList = ArrayList<Uri>()
                val clipData = data.clipData
                if (clipData != null) {
                    val itemCount = min(clipData.itemCount, 3)
                    for (i in 0 until itemCount) {
                        val imageUri = clipData.getItemAt(i).uri
                        imagesList.add(imageUri)
                        showImagePreviews(imagesList)
                    }
                } else if (data.data != null) {

                    val imageUri = data.data!!
                    imagesList.add(imageUri)
                    showImagePreviews(imagesList)
                }

                // With three picks, only the first two reach the previews, since showImagePreviews
                // reads list[0] and list[1], and this toast is shown.
                if (imagesList.size > 2) {
                    Toast.makeText(requireActivity(), "Max 2 photos!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
