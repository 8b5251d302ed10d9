package com.instabug.apm.webview.webview_trace.model.event

/**
 * An event that belongs to a trace, and may ask for a new trace to start.
 */
internal interface WebViewTraceInitiationEvent {
    val traceId: Long
    val shouldInitiateNewTrace: Boolean
}
