/*
 * Defines a serializable termination snapshot that carries a composite session id. Its singleton
 * companion resolves an id by preferring the snapshot's own id and otherwise deriving one from the
 * running session and the app token.
 */
package com.instabug.terminations;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.model.v3Session.IBGInMemorySession;
import com.instabug.library.model.v3Session.IBGSessionMapper;
import com.instabug.library.settings.SettingsManager;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public interface TerminationSnapshot extends Serializable {
    @NotNull
    Companion COMPANION = Companion.INSTANCE;

    String getSessionCompositeId();

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Returns null when the snapshot is null or has no id, and either no session is running or
         * no app token is set.
         */
        public final String getCompositeSessionId(TerminationSnapshot terminationSnapshot) {
            String sessionCompositeId;
            if (terminationSnapshot != null && (sessionCompositeId = terminationSnapshot.getSessionCompositeId()) != null) {
                return sessionCompositeId;
            }
            // Fall back to the id of the currently running session
            IBGInMemorySession runningV3Session = InstabugCore.getRunningV3Session();
            String appToken = SettingsManager.getInstance().getAppToken();
            return (runningV3Session == null || appToken == null) ? null : IBGSessionMapper.INSTANCE.getCompositeSessionId(runningV3Session, appToken);
        }
    }
}
