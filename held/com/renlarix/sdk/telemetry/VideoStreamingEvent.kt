/*
 * A telemetry action carrying a message plus breadcrumb and log-printing flags, with its category
 * fixed to video_streaming.
 */
package com.renlarix.sdk.telemetry

internal data class VideoStreamingEvent(
    override val message: String,
    override val logExtraMessage: String,
    override val enabledBreadcrumbSending: Boolean,
    override val includeInLogsPrinting: Boolean,
    override val includeImplicitParamsInLogs: Boolean
) : TelemetryActionType {
    override val category = "video_streaming"
}
