/*
 * Holds one mute state and notifies registered observers synchronously each time update replaces
 * it.
 */
package com.renlarix.sdk.state.mute

internal class AdMuteStateManager() {
    private var _state = AdMutedState()

    val state: AdMutedState
        get() = _state

    private val observers = mutableListOf<AdMuteStateObserver>()

    /**
     * Applies the transform to the current state, stores the result, then notifies observers in
     * registration order, even when the value is unchanged.
     */
    fun update(transform: (AdMutedState) -> AdMutedState) {
        _state = transform(_state)
        observers.forEach { observer ->
            observer.onMuteStateChanged(_state)
        }
    }

    fun addObserver(observer: AdMuteStateObserver): Boolean {
        return observers.add(observer)
    }

    fun removeObserver(observer: AdMuteStateObserver): Boolean {
        return observers.remove(observer)
    }
}
