/*
 * Models a named numeric vital reading as a non-terminating event that is not time based, with the
 * name and value kept in every copy.
 */
package com.instabug.apm.webview.webview_trace.model.event

import com.instabug.apm.model.EventTimeMetricCapture

internal class WebViewVitalEvent : WebViewEvent {
    val name: String
    val value: Double

    /**
     * Only the name and value are required; the time capture is created by default and copyCount
     * starts at 0.
     */
    constructor(name: String, value: Double, timeCapture: EventTimeMetricCapture = EventTimeMetricCapture(), copyCount: Int = 0) : super(10, timeCapture, isTermination = false, isTimeBased = false, copyCount = copyCount) {
        this.name = name
        this.value = value
    }

    constructor(from: WebViewVitalEvent, isTermination: Boolean?) : super(from, isTermination) {
        this.name = from.name
        this.value = from.value
    }

    override fun copy(isTermination: Boolean?): WebViewVitalEvent {
        return WebViewVitalEvent(this, isTermination)
    }
}
