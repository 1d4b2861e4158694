/*
 * Supplies an AppBarConfiguration.OnNavigateUpListener whose onNavigateUp always returns false, so
 * navigate-up gets no extra handling here; equality and hash follow the shared fallback object, so
 * all instances of this class compare equal.
 */
package com.norrania.studi

import androidx.navigation.ui.AppBarConfiguration
import kotlin.jvm.internal.FunctionAdapter

// The default navigate-up fallback: it handles nothing.
private object NavigateUpFallback : () -> Boolean {
    override fun invoke(): Boolean = false
}

// Adapts the navigate-up fallback function to the listener interface.
class NavigateUpListenerAdapter : AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {

    override fun onNavigateUp(): Boolean = NavigateUpFallback.invoke()

    override fun getFunctionDelegate(): Function<*> = NavigateUpFallback

    /**
     * Equal only to a listener that is also a FunctionAdapter and whose delegate is the same
     * fallback object.
     */
    override fun equals(other: Any?): Boolean {
        if (other is AppBarConfiguration.OnNavigateUpListener && other is FunctionAdapter) {
            return NavigateUpFallback == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = NavigateUpFallback.hashCode()
}
