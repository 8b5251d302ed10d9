package com.gardaren.keychainaccess;

import androidx.annotation.Nullable;

/**
 * A failure of the secure storage, with the part that failed.
 */
public class SecureStorageException extends Exception {

    public enum ExceptionType {
        KEYSTORE_EXCEPTION,
        CRYPTO_EXCEPTION,
        INTERNAL_LIBRARY_EXCEPTION
    }

    private final ExceptionType type;

    public SecureStorageException(String message, @Nullable Throwable cause, ExceptionType type) {
        super(message, cause);
        this.type = type;
    }

    public ExceptionType getType() {
        return type;
    }
}
