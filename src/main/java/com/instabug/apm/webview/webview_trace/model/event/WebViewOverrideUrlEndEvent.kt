/*
 * Models the end of a URL override, keeping the user-trigger and force-override flags through
 * copies.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class WebViewOverrideUrlEndEvent : WebViewEvent {
    val isForceOverride: Boolean
    private val isUserTriggered: Boolean

    /**
     * Built as non-terminating, so termination comes from the user-trigger flag unless a copy sets
     * it.
     */
    constructor(isUserTriggered: Boolean, isForceOverride: Boolean, timeCapture: EventTimeMetricCapture, copyCount: Int = 0) : super(5, timeCapture, isTermination = false, copyCount = copyCount) {
        this.isUserTriggered = isUserTriggered
        this.isForceOverride = isForceOverride
    }

    constructor(from: WebViewOverrideUrlEndEvent, isTermination: Boolean?) : super(from, isTermination) {
        this.isUserTriggered = from.isUserTriggered
        this.isForceOverride = from.isForceOverride
    }

    /**
     * Either source ends the trace: a copy made with isTermination true terminates even when
     * isUserTriggered is false, and a user-triggered event terminates even when copied with false.
     */
    override fun shouldTerminateCurrentTrace(): Boolean {
        return super.shouldTerminateCurrentTrace() || this.isUserTriggered
    }

    override fun copy(isTermination: Boolean?): WebViewOverrideUrlEndEvent {
        return WebViewOverrideUrlEndEvent(this, isTermination)
    }
}
