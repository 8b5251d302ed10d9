/*
 * Models a URL load event with a trace id and nullable URL; it always asks for a new trace and,
 * unlike the other load events, terminates only when the caller says so.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class WebViewLoadUrlEvent : WebViewEvent, WebViewTraceInitiationEvent {
    override val traceId: Long
    val url: String?
    override val shouldInitiateNewTrace: Boolean = true

    constructor(traceId: Long, url: String?, timeCapture: EventTimeMetricCapture, isTermination: Boolean = false, copyCount: Int = 0) : super(0, timeCapture, isTermination, copyCount = copyCount) {
        this.traceId = traceId
        this.url = url
    }

    /**
     * Both traceId and url come from the source, so a copy can differ only in its termination flag
     * and copyCount.
     */
    constructor(from: WebViewLoadUrlEvent, isTermination: Boolean?) : super(from, isTermination) {
        this.traceId = from.traceId
        this.url = from.url
    }

    override fun copy(isTermination: Boolean?): WebViewLoadUrlEvent {
        return WebViewLoadUrlEvent(this, isTermination)
    }
}
