package app.ui

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.view.View

import androidx.camera.camera2.pipe.core.Debug
import androidx.camera.core.Logger
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.config.DynamicRangeFormatComboRegistry
import androidx.camera.video.internal.config.FormatComboRegistry
import androidx.navigation.NavController
import androidx.navigation.NavControllerViewModel
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.fragment.FragmentNavigator
import androidx.savedstate.serialization.serializers.SparseArraySerializer

import com.google.android.gms.appset.AppSetIdInfo
import com.inmobi.media.B1_2
import com.inmobi.media.I2
import com.inmobi.media.Mh
import com.inmobi.media.Og
import com.inmobi.media.Rf
import com.inmobi.media.Ue

import java.lang.ref.WeakReference

import kotlin.Pair
import kotlinx.coroutines.w_2

// Each variant is a separate single-argument callback body.
class DispatchFunction(val variant: Int) : b3.l<Any?, Any?> {
  /**
   * The variant picks the body, and any variant above 28 treats p as a Map.Entry.
   */
  override fun invoke(p: Any?): Any? {
    when (this.variant) {
      0 -> {
        Log.d("AUTH", "Re-signed in anonymously after logout")
        return Unit
      }
      1 -> return true
      2 -> {
        // Logs only when Logger allows level 3, the Log.DEBUG priority, for tag CXCP.
        if (Logger.f(3, "CXCP")) {
          Log.d("CXCP", "setTorchIfRequired: torch control completed")
        }
        return Unit
      }
      3 -> {
        if (Logger.f(3, "CXCP")) {
          Log.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed")
        }
        return Unit
      }
      4 -> {
        return Unit
      }
      5 -> {
        return true
      }
      6 -> {
        return Debug.b(p)
      }
      7 -> {
        return Unit
      }
      8 -> {
        val u = p as UseCase
        return u.i
      }
      9 -> {
        return ProcessCameraProvider.b
      }
      10 -> {
        val b = p as FormatComboRegistry.Builder.ContainerScope
        // Three plain MIME types are listed together with four registry entries and registered as
        // one container group.
        val sArray = arrayOf(
          "video/avc",
          "video/mp4v-es",
          "video/3gpp",
          DynamicRangeFormatComboRegistry.a,
          DynamicRangeFormatComboRegistry.d,
          DynamicRangeFormatComboRegistry.e,
          DynamicRangeFormatComboRegistry.f
        )
        b.a(kotlin.collections.l.G(sArray), DynamicRangeFormatComboRegistry.h.value as List<*>)
        return Unit
      }
      11 -> {
        val context = p as Context
        // Unwraps one ContextWrapper layer; a Context that is not a wrapper gives null, which ends
        // a walk up the chain.
        return if (context is ContextWrapper) context.baseContext else null
      }
      12 -> {
        val context = p as Context
        return if (context is ContextWrapper) context.baseContext else null
      }
      13 -> {
        return NavControllerViewModel()
      }
      14 -> {
        val e = p as NavDestination
        return e.c
      }
      15 -> {
        val e = p as NavDestination
        return if (e is NavGraph) e.h(e.g.c) else null
      }
      16 -> {
        val v = p as View
        // Gives null when the parent is not a View, as at the top of a hierarchy.
        return v.parent as? View
      }
      17 -> {
        val v = p as View
        // The tag may hold the NavController directly or through a WeakReference; a cleared
        // reference or any other tag gives null.
        val obj = v.getTag(2131362394)
        if (obj is WeakReference<*>) {
          return obj.get() as NavController?
        } else if (obj is NavController) {
          return obj
        }
        return null
      }
      18 -> {
        return FragmentNavigator.ClearEntryStateViewModel()
      }
      19 -> {
        val pair = p as Pair<*, *>
        return pair.c() as String
      }
      20 -> {
        val list = p as List<*>
        return SparseArraySerializer(kotlin.collections.n_2.V(list) as t3.a_2<Any?>)
      }
      21 -> {
        Log.d("AUTH", "Anonymous sign-in successful")
        return Unit
      }
      22 -> {
        // true only for a null argument.
        return p == null
      }
      23 -> {
        // Any value that is not a w_2 gives null instead of throwing.
        return p as? w_2
      }
      24 -> {
        return B1_2.a(p as AppSetIdInfo)
      }
      25 -> {
        return Mh.a(p as I2)
      }
      26 -> {
        val s = p as String
        return Og.a(s)
      }
      27 -> {
        val s = p as String
        return Og.b(s)
      }
      28 -> {
        val wr = p as WeakReference<*>
        return Rf.a(wr)
      }
      else -> {
        // Every unmatched variant lands here, so p must be a Map.Entry or the cast throws.
        val me = p as Map.Entry<*, *>
        return Ue.a(me)
      }
    }
  }
}
