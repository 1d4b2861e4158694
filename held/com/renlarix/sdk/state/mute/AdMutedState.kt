/*
 * A mute flag with its source, defaulting to unmuted with source APP_USER.
 */
package com.renlarix.sdk.state.mute

internal data class AdMutedState(
    val muted: Boolean = false,
    val source: AdMutedStateSource = AdMutedStateSource.APP_USER
)
