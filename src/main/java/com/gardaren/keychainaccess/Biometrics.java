/*
 * Encrypts or decrypts a string with an AES/CBC/PKCS7 key kept in the Android keystore under an
 * alias equal to the service name, and unlocks each use of that key through a biometric prompt.
 * encryptOrDecrypt chooses the mode by whether an IV was given. It builds the initialized cipher
 * on the main thread, wraps it in a CryptoObject and shows the prompt. The success callback then
 * runs the authenticated cipher once and settles the promise. Encryption yields Base64 ciphertext
 * plus Base64 IV, and decryption takes both back. canUseBiometrics separately reports whether the
 * device can authenticate.
 */
package com.gardaren.keychainaccess;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricPrompt.AuthenticationCallback;
import androidx.biometric.BiometricPrompt.AuthenticationResult;
import androidx.biometric.BiometricPrompt.PromptInfo;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class Biometrics {
    private final ReactApplicationContext reactContext;

    /**
     * Key length in bits, passed to the key generator, so new keys are AES-256.
     */
    private static final Integer KEY_SIZE = 256;

    public Biometrics(ReactApplicationContext context) {
        reactContext = context;
    }

    public Context getApplicationContext() {
        return reactContext.getApplicationContext();
    }

    public Activity getMainActivity() {
        return  reactContext.getCurrentActivity();
    }

    /**
     * Only BIOMETRIC_SUCCESS yields true; every listed error status, and any other value through
     * default, yields false.
     */
    public boolean canUseBiometrics() {
        BiometricManager biometricManager = BiometricManager.from(this.getApplicationContext());
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            default:
                return false;
        }
    }

    /**
     * The service name is the key alias. A new key is generated only when the alias holds none. If
     * reading an existing key fails, the error is thrown and the old key stays.
     */
    private SecretKey getOrCreateSecretKey(String service) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            // The keystore must be loaded before it can be queried; this provider takes no input
            // stream, hence null.
            keyStore.load(null);
            // Null means the alias has no entry yet, which falls through to generation. An entry
            // that is not a secret key makes the cast throw, and that is rethrown below.
            SecretKey key = (SecretKey) keyStore.getKey(service, null);
            if (key != null)
                return key;
        } catch (Exception exp) {
            throw new RuntimeException("Failed to read the key", exp);
        }
        try {
            // The key requires user authentication. With validity -1 no time window is granted, so
            // the cipher works only through the CryptoObject handed to the prompt. Enrolling new
            // biometrics does not invalidate it.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(service, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setKeySize(KEY_SIZE)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(false)
                    .setUserAuthenticationValidityDurationSeconds(-1);
            // From Android R on, the prompt also offers the device PIN or pattern, so each use of
            // the key must accept that credential as well as a strong biometric.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Timeout 0 keeps authentication per operation, matching the -1 validity above.
                builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL);
            }
            keyGenerator.init(builder.build());
            // Generation also stores the key under the alias, so later calls for the same service
            // find it at the lookup above.
            return keyGenerator.generateKey();
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the transformation "AES/CBC/PKCS7Padding". It must match the block mode and padding
     * the key was generated with, or init rejects the key.
     */
    private Cipher getCipher() {
        try {
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("No such padding", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No such algorithm", e);
        }
    }

    private Cipher getCipherForEncryption(String service) {
        try {
            Cipher cipher = getCipher();
            SecretKey secretKey = getOrCreateSecretKey(service);
            // No IV is supplied, so the keystore generates one. It is read back with getIV() after
            // doFinal, and decryption needs it.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher;
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Invalid Key Exception", e);
        }
    }

    private Cipher getCipherForDecryption(String service, byte[] iv) {
        try {
            Cipher cipher = getCipher();
            SecretKey secretKey = getOrCreateSecretKey(service);
            // This must be the exact IV returned by encryption. A wrong IV usually surfaces as
            // BadPaddingException in the callback.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            return cipher;
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException("Invalid Algorithm Parameter", e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Invalid Key Exception", e);
        }
    }

    private BiometricPrompt createBiometricPrompt(AuthenticationCallback authenticationCallback) {
        // Callbacks are delivered on the main thread.
        Executor executor = ContextCompat.getMainExecutor(this.getApplicationContext());
        // The cast throws if the current activity is not a FragmentActivity; that exception
        // rejects the promise in the posted runnable.
        return new BiometricPrompt((FragmentActivity) this.getMainActivity(), executor, authenticationCallback);
    }

    private BiometricPrompt.PromptInfo createPromptInfo() {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Authentication")
                .setDescription("Quick access to PIN")
                .setConfirmationRequired(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The device credential option replaces the negative button here, so no negative text
            // is set on this branch.
            builder.setDeviceCredentialAllowed(true);
        } else {
            // Below R the prompt is biometric-only, and the builder then requires a negative
            // button.
            builder.setNegativeButtonText("Deny");
            builder.setDeviceCredentialAllowed(false);
        }
        return builder.build();
    }

    /**
     * data is plaintext when iv is null and Base64 ciphertext otherwise. The method returns at
     * once, and the promise is settled later by the prompt callbacks or by a setup failure.
     */
    public void encryptOrDecrypt(String data, String iv, String service, Promise promise) {

        AuthenticationCallback authenticationCallback = new AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Covers cancellation, the Deny button, lockout and similar final errors, and
                // rejects with the platform's message text.
                promise.reject(errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                try {
                    // The cipher was initialized before the prompt. Successful authentication is
                    // what lets the keystore run this one doFinal.
                    Cipher authenticatedCipher = result.getCryptoObject().getCipher();
                    if(iv == null) {
                        WritableMap writeObj = Arguments.createMap();
                        // PKCS7 pads to the next multiple of 16 bytes. For example, the 5-byte
                        // "hello" becomes 16 bytes, and exactly 16 input bytes become 32.
                        byte[] encryptedBytes = authenticatedCipher.doFinal(data.getBytes("UTF-8"));
                        writeObj.putString("encrypted", Base64.encodeToString(encryptedBytes, Base64.NO_WRAP));
                        // The keystore-generated IV is 16 bytes, which is 24 Base64 characters.
                        // NO_WRAP keeps both strings on one line for decode below.
                        writeObj.putString("iv", Base64.encodeToString(authenticatedCipher.getIV(), Base64.NO_WRAP));
                        promise.resolve(writeObj);
                    } else {
                        byte[] encryptedBytes = Base64.decode(data, Base64.NO_WRAP);
                        byte[] decryptedBytes = result.getCryptoObject().getCipher().doFinal(encryptedBytes);
                        String decryptedString = new String(decryptedBytes, "UTF-8");
                        promise.resolve(decryptedString);
                    }
                } catch (javax.crypto.BadPaddingException | javax.crypto.IllegalBlockSizeException e) {
                    // Typically a wrong key, a wrong IV or altered ciphertext (bad padding), or
                    // ciphertext whose length is not a multiple of 16.
                    promise.reject("Failed to encrypt or decrypt the data with the generated key.");
                } catch (java.io.UnsupportedEncodingException exp) {
                    promise.reject("Unsupported encoding ");
                } catch (Exception exp) {
                    promise.reject(exp.getMessage());
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // The prompt stays open for a retry; its success or its final error settles the promise.
            }
        };

        // The cipher is prepared and the prompt is created and shown from the main looper, because
        // BiometricPrompt must be driven from the main thread.
        new Handler(this.getApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Cipher cipher;
                    if(iv == null) {
                        cipher = getCipherForEncryption(service);
                    } else {
                        // Malformed Base64 throws IllegalArgumentException, which the catch below
                        // turns into a rejection.
                        byte[] ivDecoded = Base64.decode(iv, Base64.NO_WRAP);
                        cipher = getCipherForDecryption(service, ivDecoded);
                    }
                    BiometricPrompt biometricPrompt = createBiometricPrompt(authenticationCallback);
                    PromptInfo promptInfo = createPromptInfo();
                    BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                    biometricPrompt.authenticate(promptInfo, cryptoObject);
                } catch (Exception exp) {
                    // Any setup failure rejects here, before a prompt appears, for example a key
                    // that cannot be read or generated, a bad IV or an unusable activity.
                    promise.reject(exp.getMessage());
                }
            }
        });
    }
}
