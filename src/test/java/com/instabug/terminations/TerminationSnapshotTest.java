/*
 * Checks how TerminationSnapshot.COMPANION.getCompositeSessionId picks an id. A non-null id from
 * the supplier wins. Otherwise the app token and the running session's id are joined as
 * "token-s1", and the result is null while either one is missing. A null supplier is accepted.
 */
package com.instabug.terminations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.model.v3Session.IBGInMemorySession;
import com.instabug.library.settings.SettingsManager;

import org.junit.After;
import org.junit.Test;

public class TerminationSnapshotTest {

    @After
    public void clear() {
        // The running session and the app token are process-wide, so they are cleared after each
        // test.
        InstabugCore.setRunningV3Session(null);
        SettingsManager.getInstance().setAppToken(null);
    }

    @Test
    public void theSnapshotsOwnIdComesFirst() {
        InstabugCore.setRunningV3Session(new IBGInMemorySession("s1"));
        SettingsManager.getInstance().setAppToken("token");
        assertEquals("own", TerminationSnapshot.COMPANION.getCompositeSessionId(() -> "own"));
    }

    @Test
    public void withoutOneTheRunningSessionAndAppTokenMakeIt() {
        assertNull(TerminationSnapshot.COMPANION.getCompositeSessionId(() -> null));
        InstabugCore.setRunningV3Session(new IBGInMemorySession("s1"));
        assertNull(TerminationSnapshot.COMPANION.getCompositeSessionId(null));
        SettingsManager.getInstance().setAppToken("token");
        assertEquals("token-s1", TerminationSnapshot.COMPANION.getCompositeSessionId(() -> null));
        InstabugCore.setRunningV3Session(null);
        assertNull(TerminationSnapshot.COMPANION.getCompositeSessionId(null));
    }
}
