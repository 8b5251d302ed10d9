/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android keystore under one fixed
 * alias, using PKCS#1 padding and Base64 text for the ciphertext. generateKeyPair must have run
 * before encryptMessage or decryptMessage. Those two look up the key through getPublicKey or
 * getPrivateKey, which check keyPairExists first and throw when the alias is missing. Every
 * keystore access goes through getKeyStoreInstance, which loads a fresh keystore object per call,
 * so the class holds no state. Failures are wrapped in SecureStorageException with a type naming
 * the stage that failed.
 */
package com.gardaren.keychainaccess;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

final class KeystoreTool {

    static String encryptMessage(@NonNull Context context, @NonNull String message) throws SecureStorageException {
        try {
            // The transformation must match the PKCS#1 padding the key was generated with in
            // generateMarshmallowKeyPair; the keystore refuses the key for any padding not allowed
            // at generation.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(context));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(message.getBytes("UTF-8"));
            // Closing the stream runs the final cipher step, so reading the buffer before close
            // would give an empty or incomplete result.
            cipherOutputStream.close();
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and
            // decryptMessage decodes with the same flag. For example, a 256-byte ciphertext
            // becomes 344 characters plus line breaks.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            // Every failure here is rethrown with the keystore type, unlike decryptMessage, which
            // uses the crypto type.
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.KEYSTORE_EXCEPTION);
        }
    }

    /**
     * Reverses encryptMessage with the private key: it Base64-decodes the text, decrypts it and
     * reads the bytes as UTF-8.
     */
    @NonNull
    static String decryptMessage(@NonNull Context context, @NonNull String encrypted) throws SecureStorageException {

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(context));

            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encrypted, Base64.DEFAULT)), cipher);
            // The decrypted bytes are read one at a time until the stream returns -1, boxed into a
            // list, then copied into an array of the same length for UTF-8 decoding.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            return new String(bytes, 0, bytes.length, "UTF-8");

        } catch (Exception e) {
            // Failures here use the crypto type, so callers can tell a failed decryption from a
            // failed encryption.
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.CRYPTO_EXCEPTION);
        }

    }

    /**
     * Looks the alias up with a null password. Any exception, including a failed keystore load,
     * yields false rather than an error.
     */
    static boolean keyPairExists() {

        try {
            KeyStore store = getKeyStoreInstance();
            return (store.getKey("ProtonKeyPair", null) != null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When the layout is right-to-left, the default locale set here is process-wide and stays US
     * after the call returns.
     */
    static void generateKeyPair(@NonNull Context context) throws SecureStorageException {

        // the key pair is generated with a US default locale when the layout is RTL
        if (isRTL(context)) Locale.setDefault(Locale.US);

        generateMarshmallowKeyPair();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void generateMarshmallowKeyPair() throws SecureStorageException {

        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            // The key may both encrypt and decrypt, but only with PKCS#1 padding, which matches
            // the transformation in encryptMessage and decryptMessage. No key size is set, so the
            // provider's default applies.
            KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder("ProtonKeyPair", KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build();
            generator.initialize(parameterSpec);
            generator.generateKeyPair();
        } catch (Exception e) {
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.KEYSTORE_EXCEPTION);
        }
    }

    private static PublicKey getPublicKey(@NonNull Context context) throws SecureStorageException {

        try {
            if (!keyPairExists())
                throw new SecureStorageException("KeyPair does not exist in Keystore", null, SecureStorageException.ExceptionType.INTERNAL_LIBRARY_EXCEPTION);

            // From API level P the public key is read from the certificate stored under the alias;
            // older levels load the whole entry and use its certificate. If the entry is not a
            // private-key entry, the cast fails and is wrapped like any other error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return getKeyStoreInstance().getCertificate("ProtonKeyPair").getPublicKey();
            } else {
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) getKeyStoreInstance().getEntry("ProtonKeyPair", null);
                return entry.getCertificate().getPublicKey();
            }
        } catch (Exception e) {
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.KEYSTORE_EXCEPTION);
        }

    }

    private static PrivateKey getPrivateKey(@NonNull Context context) throws SecureStorageException {

        try {
            if (!keyPairExists())
                throw new SecureStorageException("KeyPair does not exist in Keystore", null, SecureStorageException.ExceptionType.INTERNAL_LIBRARY_EXCEPTION);
            // Same split as getPublicKey: on P and later the key is fetched directly, otherwise it
            // is taken from the loaded private-key entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (PrivateKey) getKeyStoreInstance().getKey("ProtonKeyPair", null);
            } else {
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) getKeyStoreInstance().getEntry("ProtonKeyPair", null);
                return entry.getPrivateKey();
            }

        } catch (Exception e) {
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.KEYSTORE_EXCEPTION);
        }

    }

    /**
     * Reads the layout direction from the context's current configuration; generateKeyPair uses it
     * only to decide the locale change.
     */
    private static boolean isRTL(@NonNull Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @NonNull
    private static KeyStore getKeyStoreInstance() throws SecureStorageException {

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore takes no input stream, but load must still be called before any
            // lookup.
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.KEYSTORE_EXCEPTION);
        }


    }
}
