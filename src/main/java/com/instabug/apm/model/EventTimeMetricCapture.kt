package com.instabug.apm.model

/**
 * The moment an event happened, captured when the object is built.
 */
class EventTimeMetricCapture {
    val timeStampMillis: Long = System.currentTimeMillis()
}
