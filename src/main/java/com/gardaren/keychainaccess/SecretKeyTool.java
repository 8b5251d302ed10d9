/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived from a secret and a
 * salt, and returns or accepts Base64 text. Both methods derive the same key with PBKDF2 over
 * HMAC-SHA1 (100 iterations, 256 bits) and take the IV from the first 16 characters of the salt. A
 * message can therefore only be decrypted with the exact salt and secret used to encrypt it.
 * Nothing is kept between calls.
 */
package com.gardaren.keychainaccess;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.spec.KeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class SecretKeyTool {

    static String encryptMessage(@NonNull String salt, @NonNull String message, @NonNull String secret) throws SecureStorageException {
        try {
            byte[] saltBytes = salt.getBytes();
            // The salt needs at least 16 characters, or substring throws and the call fails.
            // Sixteen ASCII characters give the 16-byte IV that AES needs, while characters that
            // encode to several bytes make the IV too long, and cipher init rejects it.
            byte[] ivBytes = salt.substring(0, 16).getBytes();
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // A 256-bit derived key makes this AES-256. Changing the iteration count or key length
            // here without the same change in decryptMessage leaves existing ciphertexts
            // undecryptable.
            KeySpec spec = new PBEKeySpec(secret.toCharArray(), saltBytes, 100, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKeySpec = new SecretKeySpec(tmp.getEncoded(), "AES");

            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            // PKCS5 padding rounds the ciphertext up to the next full 16-byte block: a 5-byte
            // message gives 16 bytes, and a 16-byte message gives 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(message.getBytes("UTF-8"));
            cipherOutputStream.close();
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            // All failures, from a short salt to an unavailable algorithm, are reported with the
            // keystore type.
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.KEYSTORE_EXCEPTION);
        }
    }

    @NonNull
    static String decryptMessage(@NonNull String salt, @NonNull String encrypted, @NonNull String secret) throws SecureStorageException {

        try {
            byte[] saltBytes = salt.getBytes();
            byte[] ivBytes = salt.substring(0, 16).getBytes();
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // Must stay identical to the derivation in encryptMessage, or decryption runs with a
            // different key.
            KeySpec spec = new PBEKeySpec(secret.toCharArray(), saltBytes, 100, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKeySpec = new SecretKeySpec(tmp.getEncoded(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            // The stream is drained byte by byte and copied into an array before UTF-8 decoding,
            // as in KeystoreTool.
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encrypted, Base64.DEFAULT)), cipher);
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
            // Failures such as malformed Base64 are reported with the crypto type.
            throw new SecureStorageException(e.getMessage(), e, SecureStorageException.ExceptionType.CRYPTO_EXCEPTION);
        }

    }

}
