/*
 * Models a size-ready event with a full-screen flag; it is neither terminating nor time based, and
 * it carries no trace id.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class WebViewSizeReadyEvent : WebViewEvent {
    val isFullScreen: Boolean

    /**
     * The time capture defaults to a new EventTimeMetricCapture, so callers can pass only
     * isFullScreen.
     */
    constructor(isFullScreen: Boolean, timeCapture: EventTimeMetricCapture = EventTimeMetricCapture(), copyCount: Int = 0) : super(11, timeCapture, isTermination = false, isTimeBased = false, copyCount = copyCount) {
        this.isFullScreen = isFullScreen
    }

    constructor(from: WebViewSizeReadyEvent, isTermination: Boolean?) : super(from, isTermination) {
        this.isFullScreen = from.isFullScreen
    }

    override fun copy(isTermination: Boolean?): WebViewSizeReadyEvent {
        return WebViewSizeReadyEvent(this, isTermination)
    }
}
