/*
 * Checks the biometric path of the keychain module under Robolectric, with ShadowBiometricPrompt
 * playing the person at the device. Each call hands the module a Settled promise. afterPrompt
 * idles the main looper so the prompt appears, runs the person's action on it, and idles again so
 * the promise can settle. encrypt yields a map whose encrypted text and iv go back into decrypt.
 */
package com.gardaren.keychainaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import com.facebook.react.bridge.ReadableMap;
import com.gardaren.Host;
import com.gardaren.Host.Settled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowLooper;

import biometrics.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class BiometricsTest {
    private final Host host = new Host();
    /**
     * The package's first native module is expected to be the keychain module; the cast fails
     * otherwise.
     */
    private final KeychainAccessModule module = (KeychainAccessModule) new KeychainAccessPackage().createNativeModules(host.context).get(0);

    private Settled afterPrompt(Settled settled, Runnable person) {
        ShadowLooper.idleMainLooper();
        // Fails the test if the call did not bring up a prompt before the person acts.
        assertTrue(ShadowBiometricPrompt.isShowing());
        person.run();
        ShadowLooper.idleMainLooper();
        return settled;
    }

    private ReadableMap encrypt(String text, String service) {
        Settled encrypted = new Settled();
        module.encrypt(text, service, encrypted.promise);
        return (ReadableMap) afterPrompt(encrypted, ShadowBiometricPrompt::succeed).value();
    }

    private Settled decrypt(ReadableMap encrypted, String service, Runnable person) {
        Settled decrypted = new Settled();
        module.decrypt(encrypted.getString("encrypted"), encrypted.getString("iv"), service, decrypted.promise);
        return afterPrompt(decrypted, person);
    }

    @Test
    public void encryptedTextsDecryptAfterThePrompt() {
        ReadableMap first = encrypt("my PIN 1234", "pin");
        ReadableMap second = encrypt("another secret", "pin");
        // Two encryptions under the same service get different ivs.
        assertNotEquals(first.getString("iv"), second.getString("iv"));
        // Decrypting in the reverse order shows that each text decrypts from its own encrypted
        // text and iv alone.
        assertEquals("another secret", decrypt(second, "pin", ShadowBiometricPrompt::succeed).value());
        assertEquals("my PIN 1234", decrypt(first, "pin", ShadowBiometricPrompt::succeed).value());
    }

    @Test
    public void aCancelledPromptRejectsAndAFailedAttemptWaitsForARetry() {
        ReadableMap encrypted = encrypt("text", "pin");
        // An error from the prompt rejects, with the message as the first argument, which value()
        // returns.
        Settled cancelled = decrypt(encrypted, "pin", () -> ShadowBiometricPrompt.error(5, "Cancelled by the user"));
        assertEquals("reject", cancelled.how);
        assertEquals("Cancelled by the user", cancelled.value());

        Settled retried = decrypt(encrypted, "pin", ShadowBiometricPrompt::fail);
        // A failed attempt settles nothing and leaves the prompt up, so a later success can still
        // resolve the same promise.
        assertNull(retried.how);
        assertTrue(ShadowBiometricPrompt.isShowing());
        ShadowBiometricPrompt.succeed();
        assertEquals("text", retried.value());
    }

    @Test
    public void aKeyThatCannotBeReadRejectsAndStaysInPlace() {
        Settled stored = new Settled();
        module.setItem("token", "abc123", "vault", "1234", stored.promise);
        assertEquals(true, stored.value());

        // The storage's key pair is no AES key, so reading it under this service fails.
        Settled encrypted = new Settled();
        module.encrypt("text", "ProtonKeyPair", encrypted.promise);
        // No prompt is awaited: the rejection arrives after one idle, before any person acts.
        ShadowLooper.idleMainLooper();
        assertEquals("reject", encrypted.how);

        Settled read = new Settled();
        module.getItem("token", "vault", "1234", read.promise);
        // The stored item still reads back, so the failed encryption left the key pair in place.
        assertEquals("abc123", read.value());
    }

    @Test
    public void biometricsAreUsableOnlyWhenTheDeviceSaysSo() {
        Settled usable = new Settled();
        module.canUseBiometrics(usable.promise);
        // The shadow BiometricManager reports true until setCanAuthenticate(false) is called.
        assertEquals(true, usable.value());

        ShadowBiometricManager device = Shadow.extract(host.activity.getSystemService(BiometricManager.class));
        device.setCanAuthenticate(false);
        Settled unusable = new Settled();
        module.canUseBiometrics(unusable.promise);
        assertEquals(false, unusable.value());
    }
}
