/*
 * Bundles several unrelated one-argument callbacks into a single Function1 class, where an integer
 * fixed at construction picks the body. Some bodies only log or return a constant; others unwrap a
 * Context or View by one level, take a pair's first element, or test for null.
 */
package app.ui

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.view.View

// Each variant is a separate single-argument callback body.
class DispatchFunction(val variant: Int) : Function1<Any?, Any?> {
  /**
   * The variant picks the body; an unknown variant gives null.
   */
  override fun invoke(argument: Any?): Any? {
    when (this.variant) {
      0 -> {
        // ClickHandler's sign-out path builds this variant for the success of its anonymous
        // re-sign-in.
        Log.d("AUTH", "Re-signed in anonymously after logout")
        return Unit
      }
      1 -> return true
      4 -> {
        return Unit
      }
      5 -> {
        return true
      }
      7 -> {
        return Unit
      }
      // Only one ContextWrapper layer is unwrapped, and a plain Context gives null.
      11 -> {
        val context = argument as Context
        return if (context is ContextWrapper) context.baseContext else null
      }
      12 -> {
        val context = argument as Context
        return if (context is ContextWrapper) context.baseContext else null
      }
      // Gives null when the view has no parent or its parent is not a View.
      16 -> {
        val view = argument as View
        return view.parent as? View
      }
      // Throws if the pair's first value is not a String.
      19 -> {
        val pair = argument as Pair<*, *>
        return pair.first as String
      }
      21 -> {
        Log.d("AUTH", "Anonymous sign-in successful")
        return Unit
      }
      22 -> {
        return argument == null
      }
      else -> return null
    }
  }
}
