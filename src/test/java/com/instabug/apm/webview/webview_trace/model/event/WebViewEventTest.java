/*
 * Checks WebView trace events: the fixed id of each type, what copy keeps and what its argument
 * may change, and which events start or end a trace.
 */
package com.instabug.apm.webview.webview_trace.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.instabug.apm.model.EventTimeMetricCapture;

import org.junit.Test;

public class WebViewEventTest {
    /**
     * One shared capture, so assertSame can show that a copy carries the same instance.
     */
    private final EventTimeMetricCapture time = new EventTimeMetricCapture();

    @Test
    public void eventsCarryTheirFixedIds() {
        assertEquals(0, new WebViewLoadUrlEvent(1, "u", time, false, 0).getId());
        assertEquals(1, new WebViewPostUrlEvent(1, time, 0).getId());
        assertEquals(2, new WebViewLoadDataEvent(1, time, 0).getId());
        assertEquals(3, new WebViewLoadDataWithUrlEvent(1, time, 0).getId());
        assertEquals(5, new WebViewOverrideUrlEndEvent(false, false, time, 0).getId());
        assertEquals(10, new WebViewVitalEvent("lcp", 1.5, time, 0).getId());
        assertEquals(11, new WebViewSizeReadyEvent(true, time, 0).getId());
    }

    @Test
    public void copiesKeepTheirTypeAndFieldsAndMayOverrideTermination() {
        WebViewPostUrlEvent post = new WebViewPostUrlEvent(9, time, 0);
        // copy(null) keeps the termination flag, which is true for a post event.
        WebViewPostUrlEvent kept = post.copy(null);
        WebViewPostUrlEvent overridden = kept.copy(false);
        assertTrue(kept.shouldTerminateCurrentTrace());
        assertFalse(overridden.shouldTerminateCurrentTrace());
        // Two copies deep, from post to kept to overridden, gives a copy count of 2.
        assertEquals(2, overridden.getCopyCount());
        assertEquals(9, overridden.getTraceId());
        assertSame(time, overridden.getTimeCapture());

        WebViewVitalEvent vital = new WebViewVitalEvent("cls", 0.2, time, 0).copy(true);
        assertEquals("cls", vital.getName());
        assertTrue(vital.shouldTerminateCurrentTrace());
        // A vital event is not time based, and its copy keeps the name.
        assertFalse(vital.isTimeBased());
    }

    @Test
    public void aUserTriggeredOverrideAlwaysEndsTheTrace() {
        // With the first argument true, the event terminates even when the copy passes false.
        assertTrue(new WebViewOverrideUrlEndEvent(true, false, time, 0).copy(false).shouldTerminateCurrentTrace());
        WebViewOverrideUrlEndEvent automatic = new WebViewOverrideUrlEndEvent(false, true, time, 0);
        // With the first argument false, it terminates only once a copy passes true.
        assertFalse(automatic.shouldTerminateCurrentTrace());
        assertTrue(automatic.copy(true).shouldTerminateCurrentTrace());
    }

    @Test
    public void onlyAUrlLoadStartsANewTrace() {
        WebViewLoadUrlEvent load = new WebViewLoadUrlEvent(1, null, time, false, 0);
        assertTrue(load.getShouldInitiateNewTrace());
        assertFalse(load.shouldTerminateCurrentTrace());
        // copy keeps the start of a new trace too.
        assertTrue(load.copy(false).getShouldInitiateNewTrace());
        assertFalse(new WebViewLoadDataEvent(1, time, 0).getShouldInitiateNewTrace());
        assertFalse(new WebViewLoadDataWithUrlEvent(1, time, 0).getShouldInitiateNewTrace());
        assertFalse(new WebViewPostUrlEvent(1, time, 0).getShouldInitiateNewTrace());
    }
}
