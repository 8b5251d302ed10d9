package com.instabug.library.core;

import androidx.annotation.Nullable;

import com.instabug.library.model.v3Session.IBGInMemorySession;

/**
 * The SDK's core state, shared by its features.
 */
public class InstabugCore {

    @Nullable
    private static IBGInMemorySession runningV3Session;

    @Nullable
    public static IBGInMemorySession getRunningV3Session() {
        return runningV3Session;
    }

    /**
     * Null when no session is running.
     */
    public static void setRunningV3Session(@Nullable IBGInMemorySession session) {
        runningV3Session = session;
    }
}
