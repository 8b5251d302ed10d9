/*
 * Exposes secure storage and biometric encryption to React Native under the name "KeychainAccess".
 * The item methods first set the SecurePreferences file name from their argument, then read,
 * write, remove or list entries in that file. encrypt, decrypt and canUseBiometrics delegate to
 * one Biometrics instance created with the module. Each bridge method reports its outcome through
 * the promise rather than throwing to JavaScript.
 */
package com.gardaren.keychainaccess;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import java.util.Set;

public class KeychainAccessModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private final Biometrics biometrics;

    public KeychainAccessModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        biometrics = new Biometrics(reactContext);
    }

    public Context getApplicationContext() {
        return reactContext.getApplicationContext();
    }

    @Override
    @NonNull
    public  String getName() {
        return "KeychainAccess";
    }

    @ReactMethod
    public void setItem(String key, String value, String sharedPrefName, String service, Promise promise) {
        try {
            // The name is set through a static call before each operation, so every storage method
            // passes it again rather than relying on an earlier call.
            SecurePreferences.setSharedPreferencesName(sharedPrefName);
            SecurePreferences.setValue(getApplicationContext(), key, value, service);
            promise.resolve(true);
        } catch (Exception exp) {
            promise.reject(exp.getMessage());
        }
    }

    @ReactMethod
    public void getItem(String key, String sharedPrefName, String service, Promise promise) {
        try {
            SecurePreferences.setSharedPreferencesName(sharedPrefName);
            String value = SecurePreferences.getStringValue(getApplicationContext(), key, service);
            promise.resolve(value);
        } catch (SecureStorageException exp) {
            // Storage failures reported as SecureStorageException get a fixed code and the message
            // "Wrong Pin"; other errors pass through their localized message.
            promise.reject("SecureStorageException", "Wrong Pin", exp);
        } catch (Exception exp) {
            promise.reject("Exception", exp.getLocalizedMessage(), exp);
        }
    }

    @ReactMethod
    public void removeItem(String key, String sharedPrefName, Promise promise) {
        try {
            SecurePreferences.setSharedPreferencesName(sharedPrefName);
            SecurePreferences.removeValue(getApplicationContext(), key);
            promise.resolve(true);
        } catch (Exception exp) {
            promise.reject(exp.getMessage());
        }
    }

    @ReactMethod
    public void hasItem(String key, String sharedPrefName, Promise promise) {
        try {
            SecurePreferences.setSharedPreferencesName(sharedPrefName);
            Boolean value = SecurePreferences.contains(getApplicationContext(), key);
             promise.resolve(value);
        } catch (Exception exp) {
            // An error is reported as the item being absent rather than as a rejection.
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void getAllKeys(String sharedPrefName, Promise promise) {
        try {
            SecurePreferences.setSharedPreferencesName(sharedPrefName);
            SharedPreferences pref = SecurePreferences.getSharedPreferences(getApplicationContext());
            // Lists every key in the preferences file, regardless of which service stored it.
            Set<String> keys = pref.getAll().keySet();
            String[] keysArray = keys.toArray(new String[0]);
            WritableArray promiseArray = Arguments.createArray();
            for (int i=0; i<keysArray.length; i++) {
                promiseArray.pushString(keysArray[i]);
            }
            promise.resolve(promiseArray);
        } catch (Exception exp) {
            promise.reject(exp.getMessage());
        }
    }

    @ReactMethod
    public void encrypt(String data, String service, Promise promise) {
        try {
            // A null IV selects encryption. This catch only sees synchronous failures, because the
            // prompt work reports through the promise itself.
            biometrics.encryptOrDecrypt(data, null, service, promise);
        } catch (Exception exp) {
            promise.reject(exp.getMessage());
        }
    }

    @ReactMethod
    public void decrypt(String data, String iv, String service, Promise promise) {
        try {
            biometrics.encryptOrDecrypt(data, iv, service, promise);
        } catch (Exception exp) {
            promise.reject(exp.getMessage());
        }
    }

    @ReactMethod
    public void canUseBiometrics(Promise promise) {
        try {
            promise.resolve(biometrics.canUseBiometrics());
        } catch (Exception exp) {
            promise.reject(exp.getMessage());
        }
    }
}
