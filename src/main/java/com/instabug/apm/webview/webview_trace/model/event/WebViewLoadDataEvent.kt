/*
 * Models a load-data event that is created as terminating for a trace id, keeps that id across
 * copies, and reports no new trace initiation.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class WebViewLoadDataEvent : WebViewEvent, WebViewTraceInitiationEvent {
    override val traceId: Long
    /**
     * Stays false here, unlike the load-URL event, whose value is always true.
     */
    override var shouldInitiateNewTrace: Boolean = false
        private set

    constructor(traceId: Long, timeCapture: EventTimeMetricCapture, copyCount: Int = 0) : super(2, timeCapture, true, copyCount = copyCount) {
        this.traceId = traceId
    }

    constructor(from: WebViewLoadDataEvent, isTermination: Boolean?) : super(from, isTermination) {
        this.traceId = from.traceId
    }

    override fun copy(isTermination: Boolean?): WebViewLoadDataEvent {
        return WebViewLoadDataEvent(this, isTermination)
    }
}
