/*
 * Base model for web view trace events: an id, a time capture and flags, which subclasses extend
 * and duplicate through copy(isTermination).
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal open class WebViewEvent(val id: Int, val timeCapture: EventTimeMetricCapture, private val isTermination: Boolean = false, val isTimeBased: Boolean = true, val copyCount: Int = 0) {
    /**
     * Null keeps the current termination flag, and each copy adds one to copyCount, so copying an
     * event whose copyCount is 1 yields 2.
     */
    open fun copy(isTermination: Boolean?): WebViewEvent {
        return WebViewEvent(this, isTermination)
    }

    // Copies an event, optionally overriding its termination flag, and counts the copy
    constructor(from: WebViewEvent, isTermination: Boolean?) : this(from.id, from.timeCapture, isTermination ?: from.isTermination, from.isTimeBased, from.copyCount + 1)

    open fun shouldTerminateCurrentTrace(): Boolean {
        return this.isTermination
    }
}
