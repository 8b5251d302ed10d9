package com.gardaren;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import androidkeystore.AndroidKeyStoreProvider;

/** Plays React Native's part: a context whose current activity is a resumed FragmentActivity. */
public final class Host {
    public final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());

    public Host() {
        AndroidKeyStoreProvider.install();
        context.onHostResume(activity);
    }

    /** A promise that keeps the name and arguments of the call that settled it. */
    public static final class Settled {
        public String how;
        public Object[] args;
        public final Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class<?>[] {Promise.class}, (proxy, method, args) -> settle(method, args));

        private Object settle(Method method, Object[] args) {
            how = method.getName();
            this.args = args;
            return null;
        }

        public Object value() {
            ShadowLooper.idleMainLooper();
            return args[0];
        }
    }
}
