package biometrics;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Stand-in for the device's fingerprint sensor and the person touching it: a Robolectric shadow of
 * the framework BiometricPrompt that keeps what authenticate was given, so that the host can report
 * a success carrying that CryptoObject, an error, or a failed attempt.
 */
@Implements(value = BiometricPrompt.class, minSdk = 28)
public class ShadowBiometricPrompt {

    private static BiometricPrompt.CryptoObject crypto;
    private static Executor executor;
    private static BiometricPrompt.AuthenticationCallback callback;

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
            BiometricPrompt.AuthenticationCallback callback) {
        ShadowBiometricPrompt.crypto = crypto;
        ShadowBiometricPrompt.executor = executor;
        ShadowBiometricPrompt.callback = callback;
    }

    @Implementation
    protected void authenticate(CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        authenticate(null, cancel, executor, callback);
    }

    /** True while a prompt waits for the person. */
    public static boolean isShowing() {
        return callback != null;
    }

    /** The person touches the sensor with an enrolled finger. */
    public static void succeed() {
        BiometricPrompt.AuthenticationResult result =
                new BiometricPrompt.AuthenticationResult(crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
        report(callback -> callback.onAuthenticationSucceeded(result));
    }

    /** The sensor gives up, or the person cancels. */
    public static void error(int code, String message) {
        report(callback -> callback.onAuthenticationError(code, message));
    }

    /** A finger that is not enrolled. */
    public static void fail() {
        BiometricPrompt.AuthenticationCallback waiting = callback;
        executor.execute(waiting::onAuthenticationFailed);
    }

    /** Ends the prompt with its outcome. */
    private static void report(Consumer<BiometricPrompt.AuthenticationCallback> outcome) {
        Executor to = executor;
        BiometricPrompt.AuthenticationCallback waiting = callback;
        crypto = null;
        executor = null;
        callback = null;
        to.execute(() -> outcome.accept(waiting));
    }
}
