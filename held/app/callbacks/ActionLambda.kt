/*
 * Picks one of many small callbacks by the integer kind, and captured holds whatever object that
 * callback works on. Each branch casts captured and value to the types it expects, so pairing a
 * kind with the wrong captured object or argument throws ClassCastException. A branch returns what
 * its work produces: Unit or null for pure side effects, a Boolean for the predicate branches, a
 * String for the element formatter, or whatever a delegated call returns.
 */
package app.callbacks

import android.Manifest
import android.hardware.camera2.CaptureResult
import android.os.Bundle
import android.text.Editable
import androidx.camera.camera2.impl.TorchControl
import androidx.camera.camera2.impl.UseCaseManager
import androidx.camera.camera2.pipe.CameraGraph
import androidx.camera.camera2.pipe.FrameMetadata
import androidx.camera.camera2.pipe.compat.ActiveCamera
import androidx.camera.camera2.pipe.compat.PruningCamera2DeviceManager
import androidx.camera.camera2.pipe.compat.RequestClose
import androidx.camera.camera2.pipe.compat.RequestCloseById
import androidx.camera.camera2.pipe.core.ProcessingQueue
import androidx.camera.camera2.pipe.core.PruningProcessingQueue
import androidx.camera.core.impl.DeferrableSurface
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.MediatorLiveData
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.d_2
import com.inmobi.media.Eh
import com.inmobi.media.I2
import com.inmobi.media.Na
import com.inmobi.media.S5
import com.inmobi.media.W_2
import com.inmobi.media.X5
import com.inmobi.media.Z_2
import com.inmobi.media.a2_2
import com.inmobi.media.c6
import com.inmobi.media.ee
import com.inmobi.media.gi
import com.inmobi.media.hf
import com.inmobi.media.jb
import com.inmobi.media.kb
import com.inmobi.media.o4
import com.inmobi.media.ve
import com.norrania.studi.data.CameraItem
import com.norrania.studi.ui.chat.ChatFragment
import com.renlarix.sdk.RenlaRixImpl
import com.renlarix.sdk.exception.Either
import functions.Action
import functions.ItemSelectionListener
import kotlinx.coroutines.k0_2
import kotlinx.coroutines.s_2
import lock.LockRequest
import lookup.IndexLookup
import org.json.JSONObject

/**
 * Nothing checks kind against captured at construction, so the mismatch only surfaces when invoke
 * runs.
 */
class ActionLambda(
    val captured: Any?,
    val kind: Int,
) : ItemSelectionListener {

    /**
     * Fixes kind at 19, the branch that acts on this mutex. The LockRequest argument is accepted
     * but not kept.
     */
    constructor(mutex: kotlinx.coroutines.sync.a_2, request: LockRequest) : this(mutex, 19)

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val tracker = captured as HistoryStore
                val preferences = value as MutablePreferences
                val countKey = HistoryStore.COUNT_KEY
                // newMappings becomes the stored count. For example, if three sets exist and two
                // hold today's date, the count is 2 and the third set is removed.
                var newMappings = 0L
                // Keep only the current date in each stored set and count the sets that still have it
                preferences.a().entries.forEach { entry ->
                    if (entry.value is Set<*>) {
                        val key = entry.key as Preferences.Key<Set<String>>
                        val values = entry.value as Set<String>
                        // Today's date, formatted from the current clock, is the only value any
                        // set may keep.
                        val anonymousId = tracker.formatDate(System.currentTimeMillis())
                        if (values.contains(
                                anonymousId
                            )
                        ) {
                            // A set that holds today's value is replaced by a one-element set, so
                            // any older dates it held are dropped.
                            preferences.d(
                                key,
                                setOf(anonymousId)
                            )
                            newMappings++
                        } else {
                            // A set without today's value is removed, key and all.
                            preferences.c(key)
                        }
                    }
                }
                // With zero surviving sets, the count key is removed instead of being stored as 0.
                if (newMappings == 0L) {
                    preferences.c(countKey)
                } else {
                    preferences.d(countKey, newMappings)
                }
                // Returns null because every change is made to preferences in place.
                null
            }

            1 -> {
                val torchControl = captured as TorchControl
                torchControl.j_2 = null
                Unit
            }

            2 -> {
                val appUseManager = captured as UseCaseManager
                // value must be a CameraGraph.Config, and the call's result is returned unchanged.
                appUseManager.a.d(value as CameraGraph.Config)
            }

            3 -> {
                val surfaces = captured as List<DeferrableSurface>
                // Calls b on each surface in list order. forEach itself yields Unit.
                surfaces.forEach { surface -> surface.b() }
            }

            4 -> {
                val continuation: k0_2 = captured as s_2
                continuation.B(Unit)
                Unit
            }

            5 -> {
                val requestCloseById = captured as RequestCloseById
                requestCloseById.b.B(Unit)
                Unit
            }

            6 -> {
                val pruningCamera2DeviceManager = captured as PruningCamera2DeviceManager
                val activeCamera =
                    value as ActiveCamera
                // Wraps the active camera in a RequestClose before handing it on.
                pruningCamera2DeviceManager.e.e.b(
                    RequestClose(
                        activeCamera
                    )
                )
                Unit
            }

            7 -> {
                captured as ProcessingQueue
                // Appends value at the tail, so items stay in arrival order.
                captured.e.addLast(value)
                Unit
            }

            8 -> {
                captured as PruningProcessingQueue
                // Same as kind 7, but for the pruning queue's own deque.
                captured.f.addLast(value)
                Unit
            }

            9 -> {
                val captureMap = captured as Map<CaptureResult.Key<*>, List<*>>
                val frameMetadata = value as FrameMetadata
                // True only if, for every key in the map, the frame's value for that key is among
                // that key's listed values. An empty map gives true. For example, a key mapped to
                // [1, 2] matches a frame reporting 2 but not one reporting 3.
                captureMap.entries.all { entry ->
                    entry.value.contains(frameMetadata.F(entry.key as CaptureResult.Key<Any>))
                }
            }

            10 -> {
                val mediatorLiveData = captured as MediatorLiveData<Any?>
                mediatorLiveData.j(value)
                Unit
            }

            11 -> {
                val string = captured as String
                val pair = value as Pair<*, *>
                // Uses equals, so a null from the pair is false against a non-null string.
                pair.c() == string
            }

            12 -> {
                val baseFragmentNavigator = captured as FragmentNavigator
                d_2(baseFragmentNavigator, value as NavBackStackEntry)
            }

            13 -> {
                val bundle = (captured as Bundle)
                // True when the bundle lacks the key. A null value checks for a null key.
                !bundle.containsKey(value as String?)
            }

            14 -> {
                val chatFragment = captured as ChatFragment
                val cameraItem = value as CameraItem
                // Labels must match exactly. Any other label does nothing, and the branch returns
                // Unit.
                when (cameraItem.label) {
                    "Scan New Question" -> {
                        // Copies the fragment's messages into the view model before the permission
                        // names are passed on.
                        chatFragment.viewModel.messages = chatFragment.messages
                        // The purchase flag is read but the permission request always runs
                        chatFragment.preferences.getBoolean("isBought", false)
                        if (true) {
                            chatFragment.imagePickerLauncher.a(
                                arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                                )
                            )

                        } else {
                            chatFragment.showCreditDialog()
                        }
                    }
                    "Similar Questions" -> {
                        // Each of the two text labels puts its own text into the input field, then
                        // passes the field itself to sendMessage.
                        chatFragment.input.text = Editable.Factory.getInstance()
                            .newEditable("Similar Questions")
                        chatFragment.sendMessage(
                            chatFragment.messages,
                            chatFragment.recycler,
                            chatFragment.input,
                            chatFragment.imageLinearLayout
                        )
                    }
                    "Explain it" -> {
                        chatFragment.input.text = Editable.Factory.getInstance()
                            .newEditable("Explain it")
                        chatFragment.sendMessage(
                            chatFragment.messages,
                            chatFragment.recycler,
                            chatFragment.input,
                            chatFragment.imageLinearLayout
                        )
                    }
                }
                Unit
            }

            15 -> {
                val renlaRixImpl = captured as RenlaRixImpl
                RenlaRixImpl.a(renlaRixImpl, value as Either)
            }

            16 -> {
                val block = captured as Action
                // Runs the captured action and returns its result.
                block.invoke()
            }

            17 -> {
                val mfxResult = captured as IndexLookup
                // value must be an Int, and the lookup's result is returned as is.
                mfxResult.valueAt(value as Int)
            }

            18 -> {
                val collection = captured as kotlin.collections.a_2<*>
                // Formats one element for a collection's text form. When the collection contains
                // itself, it prints a marker instead of recursing.
                if (value === collection) "(this Collection)" else value.toString()
            }

            19 -> {
                captured as kotlinx.coroutines.sync.a_2
                // Passes null as the argument, the same for every instance built by the secondary
                // constructor.
                captured.e(null)
                Unit
            }

            // Kinds 20 to 28, and the fallback, forward captured and value, cast to fixed types,
            // to a static a and return its result.
            20 -> Eh.a(captured as Set<*>, value as o4)

            21 -> Na.a(captured as Na, value as I2)

            22 -> S5.a(captured as S5, value as JSONObject)

            23 -> X5.a(captured as X5, value as JSONObject)

            24 -> Z_2.a(captured as Z_2, value as W_2)

            25 -> a2_2.a(captured as a2_2, value as c6)

            26 -> ee.a(captured as ve, value as Short)

            27 -> gi.a(captured as gi, value as Boolean)

            // Any kind not matched above, including negative ones, reaches the final branch, which
            // casts captured to kb.
            28 -> hf.a(captured as hf, value as Throwable)

            else -> jb.a(captured as kb, value as W_2)
        }
    }
}
