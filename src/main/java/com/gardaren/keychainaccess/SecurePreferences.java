package com.gardaren.keychainaccess;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * Keeps one encrypted entry per key in the named SharedPreferences file. A value is encrypted with
 * a key derived from the service and a random salt; the salt is kept encrypted with the keystore's
 * key pair beside it, as "encrypted salt:encrypted value".
 */
final class SecurePreferences {

    private static final String SEPARATOR = ":";

    private static String sharedPreferencesName = "secure_preferences";

    static void setSharedPreferencesName(@NonNull String name) {
        sharedPreferencesName = name;
    }

    static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    static void setValue(@NonNull Context context, @NonNull String key, @NonNull String value, @NonNull String service) throws SecureStorageException {
        if (!KeystoreTool.keyPairExists()) {
            KeystoreTool.generateKeyPair(context);
        }
        String salt = UUID.randomUUID().toString();
        // The salt is encrypted along with the value, so that a wrong service is told apart from
        // a wrong key that happens to give valid padding.
        String encryptedValue = SecretKeyTool.encryptMessage(salt, salt + value, service);
        String encryptedSalt = KeystoreTool.encryptMessage(context, salt);
        getSharedPreferences(context).edit().putString(key, encryptedSalt + SEPARATOR + encryptedValue).apply();
    }

    /**
     * Null when the key is not stored; a wrong service fails with a SecureStorageException.
     */
    @Nullable
    static String getStringValue(@NonNull Context context, @NonNull String key, @NonNull String service) throws SecureStorageException {
        String stored = getSharedPreferences(context).getString(key, null);
        if (stored == null) {
            return null;
        }
        String[] parts = stored.split(SEPARATOR, 2);
        String salt = KeystoreTool.decryptMessage(context, parts[0]);
        String value = SecretKeyTool.decryptMessage(salt, parts[1], service);
        if (!value.startsWith(salt)) {
            throw new SecureStorageException("The value cannot be decrypted with this service", null, SecureStorageException.ExceptionType.CRYPTO_EXCEPTION);
        }
        return value.substring(salt.length());
    }

    static void removeValue(@NonNull Context context, @NonNull String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }

    static boolean contains(@NonNull Context context, @NonNull String key) {
        return getSharedPreferences(context).contains(key);
    }
}
