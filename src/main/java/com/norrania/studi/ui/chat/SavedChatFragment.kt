/*
 * Shows a chat stored in the local database and lets the user continue it with text and up to two
 * pictures, sending each prompt through a Gemini REST client and showing the reply. onCreate loads
 * the chat from its id argument. onViewCreated reads the chat again, lists its visible messages,
 * rebuilds the client's history from every stored turn, restores pictures picked on the camera
 * screen through preferences, and wires the listeners. sendSavedMessage adds the user's message to
 * the list at once, then on an IO coroutine stores it, calls the client and posts the reply or the
 * error to the UI thread through small runnables, each given a case number. imagePath and
 * imagePath2 are shared: setImages fills them and the send coroutine clears them once the message
 * is stored.
 */
package com.norrania.studi.ui.chat

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.BackKeyListener
import app.ads.ClickDispatcher
import app.ads.PromptClickListener
import app.dispatch.TaggedCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.norrania.studi.ConnectionRetryClickListener
import com.norrania.studi.FinishDialogClickListener
import com.norrania.studi.MainActivity
import com.norrania.studi.R
import com.norrania.studi.SubscribeDialog
import com.norrania.studi.adapter.MessageAdapter
import com.norrania.studi.api.GeminiContent
import com.norrania.studi.api.GeminiPart
import com.norrania.studi.api.GeminiRestClient
import com.norrania.studi.data.ChatModel
import com.norrania.studi.data.CreditManager
import com.norrania.studi.data.Messages
import com.norrania.studi.util.UriFileHelper
import database.ChatDatabaseHelper
import java.io.File
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SavedChatFragment : Fragment() {

    /**
     * Loaded in onCreate and read again in onViewCreated; its id ties every inserted message to
     * this chat.
     */
    lateinit var chat: ChatModel
    lateinit var dbHelper: ChatDatabaseHelper

    private val allowMultiple = true

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, before it is started, as the Activity Result API requires.
     */
    val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            TaggedCallback(this, 25)
        )

    /**
     * Set in onViewCreated; sendSavedMessage reads its positionMap to find model replies in the
     * list.
     */
    private var messageAdapter: MessageAdapter? = null

    // usamos nullable para poder borrar después de enviar
    var imagePath: String? = null
    /**
     * Local copy of the second picked picture; setImages sets it only when two or more URIs arrive
     * and clears it when only one does.
     */
    var imagePath2: String? = null

    /**
     * Shared instance fetched in onViewCreated, so regen and sendSavedMessage work only after the
     * view has been created.
     */
    private lateinit var geminiClient: GeminiRestClient
    /**
     * sendSavedMessage hides sendMsgSaved and shows loadMsgSaved while a request is running.
     */
    lateinit var sendSavedBtn: CardView
    lateinit var sendMsgSaved: ImageView
    lateinit var loadMsgSaved: LinearLayout
    private val handler = android.os.Handler()
    /**
     * The "subs" preferences file, which holds the "resumed" flag, the camera picture list and
     * "addCreditQ".
     */
    lateinit var preferences: SharedPreferences
    lateinit var creditManager: CreditManager

    /**
     * Asks the model again, with "regenerate " prefixed to the message's text. With containImage,
     * the message's stored pictures are reloaded from their paths. Replies go to
     * SavedMessageSender with case 0 (text) or 1 (pictures); failures go to ChatResultRunnable
     * with the same case number.
     */
    fun regen(
        messages: java.util.ArrayList<Messages>,
        recyclerView: RecyclerView,
        message: Messages,
        containImage: Boolean
    ) {
        // GlobalScope is not tied to the fragment's lifecycle, so the work may finish after the
        // fragment has detached; the activity null check below covers that.
        GlobalScope.launch(Dispatchers.IO) {
            if (!containImage) {
                try {
                    // getOrThrow turns a failed result into an exception, so the single catch
                    // below handles both request failures and other errors.
                    val aiResponse = geminiClient.sendMessage(
                        "regenerate ${message.text}",
                        null
                    ).getOrThrow()
                    Log.i("Response", aiResponse)

                    // Read once into a local, so the null check and the runOnUiThread call use the
                    // same reference.
                    val activity = this@SavedChatFragment.activity
                    if (activity != null) {
                        activity.runOnUiThread(
                            SavedMessageSender(
                                this@SavedChatFragment,
                                aiResponse,
                                messages,
                                recyclerView,
                                0
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.e("AIError", "${e.message}")
                    this@SavedChatFragment.activity?.runOnUiThread(ChatResultRunnable(this@SavedChatFragment, e, 0))
                }
            } else {
                try {
                    val bitmaps = ArrayList<Bitmap>()

                    message.imagePath?.let { path ->
                        val file = File(path)
                        // A missing file is logged and skipped instead of failing the whole
                        // regeneration.
                        val bitmap = if (!file.exists()) {
                            Log.e("LoadImage", "Image file not found: $path")
                            null
                        } else {
                            try {
                                // decodeFile returns null for a file it cannot decode; the catch
                                // only handles exceptions it throws.
                                BitmapFactory.decodeFile(path)
                            } catch (e: Exception) {
                                Log.e("LoadImage", "Error loading bitmap from $path", e)
                                null
                            }
                        }
                        bitmap?.let { bitmaps.add(it) }
                    }

                    message.imagePath2?.let { path2 ->
                        val file2 = File(path2)
                        val bitmap2 = if (!file2.exists()) {
                            Log.e("LoadImage", "Image file not found: $path2")
                            null
                        } else {
                            try {
                                BitmapFactory.decodeFile(path2)
                            } catch (e: Exception) {
                                Log.e("LoadImage", "Error loading bitmap from $path2", e)
                                null
                            }
                        }
                        bitmap2?.let { bitmaps.add(it) }
                    }

                    // If neither picture loads, the coroutine ends with no request and no UI
                    // callback.
                    if (bitmaps.isEmpty()) return@launch

                    val aiResponse = geminiClient.sendMessage(
                        "regenerate ${message.text}",
                        bitmaps
                    ).getOrThrow()

                    val activity = this@SavedChatFragment.activity
                    if (activity != null) {
                        activity.runOnUiThread(
                            SavedMessageSender(
                                this@SavedChatFragment,
                                aiResponse,
                                messages,
                                recyclerView,
                                1
                            )
                        )
                    }
                } catch (e: Exception) {
                    Log.e("AIError", "${e.message}")
                    this@SavedChatFragment.activity?.runOnUiThread(ChatResultRunnable(this@SavedChatFragment, e, 1))
                }
            }
        }
    }

    /**
     * The database name and schema version 6 given here are the ones this screen opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dbHelper = ChatDatabaseHelper(
            requireContext(),
            "chats.db",
            null,
            6
        )
        // Only a missing arguments bundle throws here; Bundle.getLong returns 0 for an absent key,
        // so a bundle without "chatId" looks up chat 0.
        val chatId = arguments?.getLong("chatId")
            ?: throw IllegalStateException("Fragment $this does not have any arguments.")

        // The !! throws if no chat has that id.
        chat = dbHelper.getChatById(chatId)!!

        preferences = requireActivity().getSharedPreferences("subs", Context.MODE_PRIVATE)

        // Used in onViewCreated to grant daily credits and to read the user's balance.
        creditManager = CreditManager(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The activity's bottom navigation is hidden while this screen shows.
        val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNav.visibility = View.GONE
        return inflater.inflate(R.layout.fragment_saved_chat, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Guards against onResume running before a view exists, because requireView below would
        // throw.
        if (view == null) return

        // Hidden again on every resume, not only when the view is created.
        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE

        // The root view must be focusable and hold focus to receive key events; BackKeyListener is
        // attached to it with tag 2.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()

        requireView().setOnKeyListener(BackKeyListener(this, 2))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val savedChatTitle = view.findViewById<TextView>(R.id.idSavedChatTitle)
        val messageBox = view.findViewById<TextInputEditText>(R.id.savedMessageBox)
        sendSavedBtn = view.findViewById<CardView>(R.id.savedSendMessageButton)
        sendMsgSaved = view.findViewById<ImageView>(R.id.sendMsgSaved)
        loadMsgSaved = view.findViewById<LinearLayout>(R.id.loadMsgSaved)
        val backBtnSavedChatFrag = view.findViewById<ImageView>(R.id.backBtnSavedChatFrag)
        val more = view.findViewById<ImageView>(R.id.moreButtonSavedChat)
        val recyclerViewSaved = view.findViewById<RecyclerView>(R.id.savedChatRecyclerView)
        val previewLayout = view.findViewById<LinearLayout>(R.id.linearLayout4)
        val scroll = view.findViewById<NestedScrollView>(R.id.nestedScroll)

        // Read again, so a view made anew (back from the camera) has the turns sent since onCreate.
        chat = dbHelper.getChatById(chat.id)!!
        // Holds only the visible messages. The same list is handed to the adapter, ChatScreenState
        // and PromptClickListener, so messages added by sendSavedMessage show up on screen.
        val messages = ArrayList<Messages>()

        savedChatTitle.text = chat.title
        val visibleMessages = chat.messages.filter { !it.isHidden }
        messages.addAll(visibleMessages)

        geminiClient = GeminiRestClient.getInstance(requireContext())
        // The client's own history list is cleared and refilled, so the model sees this chat's
        // turns rather than those of a chat opened earlier. Hidden messages are included and only
        // text parts are added. Example: stored user, model, user with the middle one hidden gives
        // three history entries with roles user, model, user, while the screen lists two.
        val rawHistory = geminiClient.history
        val savedMessages = chat.messages.map { it.text to it.isSentByUser }
        rawHistory.clear()
        for ((text, isUser) in savedMessages) {
            val role = if (isUser) "user" else "model"
            rawHistory.add(
                GeminiContent(
                    role = role,
                    parts = listOf(GeminiPart(text))
                )
            )
        }
        Log.d("RemoteConfig", "Using model: ${geminiClient.modelName}")

        // The flag is reset before the picture list is read, and the list is emptied afterwards,
        // so a later view creation does not add the same pictures again. An empty list skips
        // setImages, whose precondition is a non-empty list.
        if (preferences.getBoolean("resumed", false)) {
            preferences.edit().putBoolean("resumed", false).apply()
            val orig = preferences.getStringSet("GalleryImgFromCamFragList", HashSet<String>())
            val uriConverted = ArrayList<Uri>().apply {
                orig?.forEach { add(Uri.parse(it!!)) }
            }

            if (uriConverted.isNotEmpty()) {
                setImages(uriConverted)
            }
            preferences.edit().putStringSet("GalleryImgFromCamFragList", emptySet()).apply()
        }


        // grantDailyCredits returns true only when it grants credits this time; the log line
        // reports the new balance.
        if (creditManager.grantDailyCredits()) {
            Log.i("Credit", "You received 5 credits for today. Current credits: " + creditManager.getCurrentCredits())
        }

        // The send button starts dimmed and unclickable; SendButtonWatcher with tag 1 watches the
        // message box from here on.
        sendSavedBtn.alpha = 0.5f
        sendSavedBtn.isClickable = false

        // Read after the daily grant, so a balance granted today is included in what the adapter
        // state and the send listener receive.
        val userCredits = creditManager.getCurrentCredits()

        messageBox!!.addTextChangedListener(SendButtonWatcher(1, this))

        // ChatScreenState gets the same list, fragment, credits, RecyclerView and root view that
        // the send path uses.
        messageAdapter = MessageAdapter(
            viewLifecycleOwner,
            messages,
            dbHelper,
            ChatScreenState(messages, this, userCredits, recyclerViewSaved, view)
        )
        recyclerViewSaved.layoutManager = LinearLayoutManager(requireContext())
        recyclerViewSaved.adapter = messageAdapter
        // The list sits inside a NestedScrollView, so its own nested scrolling is turned off; the
        // ViewCompat call below does the same through the compat API.
        recyclerViewSaved.isNestedScrollingEnabled = false

        // The root ConstraintLayout; the back, gallery, delete and close listeners receive it
        // along with their tags.
        val drawer = view.findViewById<ConstraintLayout>(R.id.fragSavedChat)
        backBtnSavedChatFrag.setOnClickListener(LayoutToggleListener(drawer, 2))

        drawer.findViewById<LinearLayout>(R.id.addImageFromGallerySaved)
            .setOnClickListener(ClickDispatcher(13, drawer, this))

        drawer.findViewById<LinearLayout>(R.id.deleteSpecificMessage)
            .setOnClickListener(SavedChatClickListener(this, 0))

        drawer.findViewById<LinearLayout>(R.id.saved_chat_close_button_view)
            .setOnClickListener(LayoutToggleListener(drawer, 3))

        more.setOnClickListener(SavedChatClickListener(this, 1))

        // PromptClickListener receives the message box, preview row and list it needs to start a
        // send; tag 1 selects its behaviour for this screen.
        sendSavedBtn.setOnClickListener(
            PromptClickListener(
                this,
                userCredits,
                previewLayout,
                messages,
                recyclerViewSaved,
                messageBox,
                1
            )
        )
        ViewCompat.setNestedScrollingEnabled(recyclerViewSaved, false)
        // Registered after the adapter exists; the observer receives the NestedScrollView, because
        // that view, not the RecyclerView, does the scrolling.
        messageAdapter!!.registerAdapterDataObserver(ScrollOnInsertObserver(scroll, this))
        // Runs on every view creation, so returning to this screen offline shows the dialog again.
        showInternetDialog()
    }

    /**
     * Starts dot1 bouncing 20 px up and back without end, then posts ChatAnimationTask cases 0 and
     * 1 after 250 and 350 ms, staggering the animation.
     */
    fun showLoading() {
        val dot1 = view?.findViewById<ImageView>(R.id.dot1)

        val bounce = ObjectAnimator.ofFloat(dot1, "translationY", -20f).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        bounce.start()

        // The no-argument Handler binds to the calling thread's looper, so showLoading must be
        // called from a thread with one, such as the main thread.
        Handler().postDelayed(
            ChatAnimationTask(this, 0),
            250
        )

        Handler().postDelayed(
            ChatAnimationTask(this, 1),
            350
        )
    }

    /**
     * Shows the dialog only when MainActivity reports no connection; Retry and Close get listeners
     * with tag 2.
     */
    fun showInternetDialog() {
        // clase desde MainActivity
        if (!MainActivity.isInternetAvailable(requireContext())) {
            val builder = AlertDialog.Builder(requireContext())

            builder.setIcon(R.drawable.google_gemini_icon)
            builder.setTitle("Gemini")
            builder.setMessage("Check Internet Connection")
            builder.setPositiveButton("Retry", ConnectionRetryClickListener(this, builder, 2))

            builder.setNegativeButton(
                "Close",
                FinishDialogClickListener(this, 2)
            )

            builder.show()
        }
    }

    /**
     * Precondition: uris is not empty. Two or more URIs show both preview cards, the two that are
     * kept; one shows only the first card.
     */
    fun setImages(uris: ArrayList<Uri>) {
        // With no view, every lookup below is null and the ?. calls skip the UI work, but the file
        // copies still run.
        val previewLayout = view?.findViewById<LinearLayout>(R.id.linearLayout4)
        val firstLayout = view?.findViewById<CardView>(R.id.firstLayout)
        val secondLayout = view?.findViewById<CardView>(R.id.secondLayout)
        val first_preview_image = view?.findViewById<ImageView>(R.id.firstPrevieImage)
        val second_preview_image = view?.findViewById<ImageView>(R.id.secondPreviewImage)
        val closefirst = view?.findViewById<ImageView>(R.id.prewviewClose)
        val closesecond = view?.findViewById<ImageView>(R.id.previewClose2)

        previewLayout?.visibility = View.VISIBLE

        if (uris.size >= 2) {
            firstLayout?.visibility = View.VISIBLE
            secondLayout?.visibility = View.VISIBLE
        } else {
            firstLayout?.visibility = View.VISIBLE
            secondLayout?.visibility = View.GONE
            imagePath2 = null // an earlier pick's second picture is not sent with this one
        }

        // Mostrar imagen seleccionada
        first_preview_image?.setImageURI(uris[0])
        MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uris[0])
        // The send reads the picture from this copied file, not from the URI. If the copy yields
        // null, the path stays unset and sendSavedMessage sends the prompt as text.
        imagePath = UriFileHelper.copyToFile(requireContext(), uris[0])

        // URIs past the second are ignored; three URIs give two previews and two copies.
        if (uris.size >= 2) {
            second_preview_image?.setImageURI(uris[1])
            MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uris[1])
            imagePath2 = UriFileHelper.copyToFile(requireContext(), uris[1])
        }

        // Each close button's listener gets its own card plus the other card, the URIs and the
        // preview row; tags 1 and 0 tell the two apart.
        closefirst?.setOnClickListener(PreviewClickListener(first_preview_image, firstLayout, uris, this, secondLayout, previewLayout, 1))
        closesecond?.setOnClickListener(PreviewClickListener(second_preview_image, secondLayout, uris, this, firstLayout, previewLayout, 0))
    }

    /**
     * Uses the view's window token; with no view, null is passed.
     */
    fun hideKeyboard() {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    // The out-of-credits dialog, as on the Home screen
    fun showAddCreditDialog() {
        // "addCreditQ" is stored as 2 before the dialog opens.
        preferences.edit().putInt("addCreditQ", 2).apply()
        // The cast throws unless the host activity is a MainActivity.
        val dialog = SubscribeDialog(requireActivity() as MainActivity, requireActivity())
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    // The answer to permissionLauncher: with the camera allowed, the camera screen opens.
    fun onCameraPermissionResult(grants: Map<String, Boolean>) {
        // A result map without the CAMERA key gives null, which is treated as denied.
        if (grants[Manifest.permission.CAMERA] == true) {
            findNavController().navigate(R.id.cameraFragment)
        }
    }

    /**
     * Does nothing but show a toast when the box is empty. Otherwise the user's message is shown
     * at once; the database insert and the model request run on an IO coroutine, and
     * SavedMessageSender case 2 (text) or 3 (pictures) handles the reply.
     */
    fun sendSavedMessage(
        messages: ArrayList<Messages>,
        recyclerViewSaved: RecyclerView,
        messageBox: TextInputEditText,
        previewLayout: LinearLayout,
        containImage: Boolean
    ) {

        if (!messageBox.text.isNullOrEmpty()) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.hideSoftInputFromWindow(view?.windowToken, 0)

            // This random id is used only for the in-memory message; insertMessage is not given
            // it.
            val messageId = Random().nextLong()

            sendMsgSaved.visibility = View.GONE
            loadMsgSaved.visibility = View.VISIBLE

            val prompt = messageBox.text.toString()

            // Snapshots taken on the main thread decide which message is added to the list. The
            // coroutine reads the fields again, and by then they may have changed.
            val path = imagePath
            val path2 = imagePath2
            // A preview whose picture gave no file path (neither path set) is sent as text, so the
            // message inserted below always exists and the reply always comes back.
            val containImage = containImage && (path != null || path2 != null)

            // When containImage is true, each combination of set paths adds one message.
            if (containImage) {
                // agregar mensaje con imágenes antes de llamar a la API
                if (path != null && path2 != null) {
                    // Both pictures are kept on one message.
                    val model = Messages(
                        messageId,
                        chat.id,
                        prompt,
                        path,
                        path2,
                        isSentByUser = true,
                        isHidden = false,
                        isTextHidden = false
                    )
                    messages.add(model)
                }
                if (path != null && path2 == null) {
                    // Only the first picture.
                    val model = Messages(
                        messageId,
                        chat.id,
                        prompt,
                        path,
                        null,
                        isSentByUser = true,
                        isHidden = false,
                        isTextHidden = false
                    )
                    messages.add(model)
                }
                if (path2 != null && path == null) {
                    // Only the second picture; the first was removed or never copied.
                    val model = Messages(
                        messageId,
                        chat.id,
                        prompt,
                        null,
                        path2,
                        isSentByUser = true,
                        isHidden = false,
                        isTextHidden = false
                    )
                    messages.add(model)
                }
            } else {
                // Text only: no picture was picked, or none was copied.
                val model = Messages(
                    messageId,
                    chat.id,
                    prompt,
                    null,
                    null,
                    isSentByUser = true,
                    isHidden = false,
                    isTextHidden = false
                )
                messages.add(model)
            }

            // The message was just appended, so its position is itemCount minus one; with four
            // items it is position 3.
            recyclerViewSaved.adapter?.notifyItemInserted(recyclerViewSaved.adapter?.itemCount!! - 1)
            // Every model reply is re-bound so its view updates after the new message; a reply
            // missing from positionMap gives index -1.
            for (msg in messages) {
                if (!msg.isSentByUser) {
                    messageAdapter?.let { adapter ->
                        val index = adapter.positionMap?.get(msg) ?: -1
                        recyclerViewSaved.adapter?.notifyItemChanged(index)
                    }
                }
            }
            // Read before the box is cleared on the next line, so the coroutine keeps the prompt.
            val localMsg = messageBox.text.toString()
            messageBox.setText("")
            previewLayout.visibility = View.GONE

            GlobalScope.launch(Dispatchers.IO) {
                if (!containImage) {
                    try {
                        // This model is built only for its text; the stored row gets whatever id
                        // the database assigns.
                        val msgId = Random().nextLong()
                        val msgModel = Messages(
                            msgId,
                            chat.id,
                            localMsg,
                            null,
                            null,
                            isSentByUser = true,
                            isHidden = false,
                            isTextHidden = false
                        )
                        // Stored before the request, so the user's message stays in the database
                        // even if the request fails.
                        dbHelper.insertMessage(
                            chat.id,
                            msgModel.text,
                            null,
                            null,
                            isSentByUser = true,
                            isHidden = false,
                            isTextHidden = false
                        )
                        // The client's history holds the earlier turns, so only the new prompt is
                        // passed here.
                        val aiResponse = geminiClient.sendMessage(localMsg, null).getOrThrow()
                        Log.i("Response", aiResponse)

                        val activity = this@SavedChatFragment.activity
                        if (activity != null) {
                            activity.runOnUiThread(
                                SavedMessageSender(
                                    this@SavedChatFragment,
                                    aiResponse,
                                    messages,
                                    recyclerViewSaved,
                                    2
                                )
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("AIError", "${e.message}")
                        // Case 2 matches the text-only reply path.
                        this@SavedChatFragment.activity?.runOnUiThread(
                            ChatResultRunnable(
                                this@SavedChatFragment,
                                e,
                                2
                            )
                        )
                    }
                } else {
                    try {
                        val bitmaps = ArrayList<Bitmap>()

                        // The branches match the three cases above, but use the current field
                        // values. After each message is stored, its paths are cleared so the next
                        // send does not attach the same pictures.
                        if (imagePath != null) {
                            if (imagePath2 != null) { // two images
                                val file = File(imagePath!!)
                                val bitmap = if (!file.exists()) {
                                    Log.e("LoadImage", "Image file not found: $imagePath")
                                    null
                                } else {
                                    try {
                                        BitmapFactory.decodeFile(imagePath)
                                    } catch (e: Exception) {
                                        Log.e("LoadImage", "Error loading bitmap from $imagePath", e)
                                        null
                                    }
                                }
                                bitmap?.let { bitmaps.add(it) }

                                val file2 = File(imagePath2!!)
                                val bitmap2 = if (!file2.exists()) {
                                    Log.e("LoadImage", "Image file not found: $imagePath2")
                                    null
                                } else {
                                    try {
                                        BitmapFactory.decodeFile(imagePath2)
                                    } catch (e: Exception) {
                                        Log.e("LoadImage", "Error loading bitmap from $imagePath2", e)
                                        null
                                    }
                                }
                                // Pictures that are missing or cannot be decoded are left out, so
                                // bitmaps can be shorter than the number of stored paths.
                                bitmap2?.let { bitmaps.add(it) }

                                val msgId = Random().nextLong()
                                val msgModel = Messages(
                                    msgId,
                                    chat.id,
                                    localMsg,
                                    imagePath,
                                    imagePath2,
                                    isSentByUser = true,
                                    isHidden = false,
                                    isTextHidden = false
                                )
                                // The stored row keeps both paths even if a picture failed to load
                                // above.
                                dbHelper.insertMessage(
                                    chat.id,
                                    msgModel.text,
                                    imagePath,
                                    imagePath2,
                                    isSentByUser = true,
                                    isHidden = false,
                                    isTextHidden = false
                                )
                                // Cleared only after the insert, which read them.
                                imagePath = null
                                imagePath2 = null
                            } else {
                                val file = File(imagePath!!)
                                val bitmap = if (!file.exists()) {
                                    Log.e("LoadImage", "Image file not found: $imagePath")
                                    null
                                } else {
                                    try {
                                        BitmapFactory.decodeFile(imagePath)
                                    } catch (e: Exception) {
                                        Log.e("LoadImage", "Error loading bitmap from $imagePath", e)
                                        null
                                    }
                                }
                                bitmap?.let { bitmaps.add(it) }
                                val msgId = Random().nextLong()
                                val msgModel = Messages(
                                    msgId,
                                    chat.id,
                                    localMsg,
                                    imagePath,
                                    null,
                                    isSentByUser = true,
                                    isHidden = false,
                                    isTextHidden = false
                                )
                                dbHelper.insertMessage(
                                    chat.id,
                                    msgModel.text,
                                    imagePath,
                                    null,
                                    isSentByUser = true,
                                    isHidden = false,
                                    isTextHidden = false
                                )
                                // Only the first path needs clearing; the second was already null
                                // on this branch.
                                imagePath = null
                            }
                        } else {
                            if (imagePath2 != null) {
                                val file2 = File(imagePath2!!)
                                val bitmap2 = if (!file2.exists()) {
                                    Log.e("LoadImage", "Image file not found: $imagePath2")
                                    null
                                } else {
                                    try {
                                        BitmapFactory.decodeFile(imagePath2)
                                    } catch (e: Exception) {
                                        Log.e("LoadImage", "Error loading bitmap from $imagePath2", e)
                                        null
                                    }
                                }
                                bitmap2?.let { bitmaps.add(it) }
                                val msgId = Random().nextLong()
                                val msgModel = Messages(
                                    msgId,
                                    chat.id,
                                    localMsg,
                                    null,
                                    imagePath2,
                                    isSentByUser = true,
                                    isHidden = false,
                                    isTextHidden = false
                                )
                                dbHelper.insertMessage(
                                    chat.id,
                                    msgModel.text,
                                    null,
                                    imagePath2,
                                    isSentByUser = true,
                                    isHidden = false,
                                    isTextHidden = false
                                )
                                // The first path was already null on this branch.
                                imagePath2 = null
                            } else {
                                // Both paths were cleared since the send began: nothing is stored and no
                                // request is made.
                                return@launch
                            }
                        }
                        // The request is sent even when no picture loaded and bitmaps is empty.
                        val aiResponse = geminiClient.sendMessage(localMsg, bitmaps).getOrThrow()

                        val activity = this@SavedChatFragment.activity
                        if (activity != null) {
                            activity.runOnUiThread(
                                SavedMessageSender(
                                    this@SavedChatFragment,
                                    aiResponse,
                                    messages,
                                    recyclerViewSaved,
                                    3
                                )
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("AIError", "${e.message}")
                        // Case 3 matches the picture reply path.
                        this@SavedChatFragment.activity?.runOnUiThread(ChatResultRunnable(this@SavedChatFragment, e, 3))
                    }
                }
            }


        } else {
            // Shown for an empty box; nothing is stored or sent.
            Toast.makeText(requireContext(), "Write something", Toast.LENGTH_SHORT).show()
        }

    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles request code 1 only, and only when the picker returned OK with data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val uris = ArrayList<Uri>()

            if (data.clipData != null) {
                // Selección múltiple (según soporte)
                val clipData = data.clipData!!
                // Up to three items are read so the warning below can fire; setImages shows and
                // copies only the first two. Picking five gives three URIs, two previews and the
                // toast.
                val count = clipData.itemCount.coerceAtMost(3)
                for (i in 0 until count) {
                    val uri = clipData.getItemAt(i).uri
                    uris.add(uri)
                }
                // Several items come in clipData; a single pick may come only as data.
                setImages(uris)
            } else if (data.data != null) {
                // Selección de una sola imagen
                uris.add(data.data!!)
                setImages(uris)
            }

            // Only a clipData result can hold more than two URIs here, and the previews are
            // already set when the toast appears.
            if (uris.size > 2) {
                Toast.makeText(requireActivity(), "Max 2 photos!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
