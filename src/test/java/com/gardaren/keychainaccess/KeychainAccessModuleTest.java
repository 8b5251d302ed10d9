/*
 * Runs the keychain module's storage calls against their promises: items are stored by key under a
 * file name and pin, then read back, listed, checked and removed.
 */
package com.gardaren.keychainaccess;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableArray;
import com.gardaren.Host;
import com.gardaren.Host.Settled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class KeychainAccessModuleTest {
    private final KeychainAccessModule module = (KeychainAccessModule) new KeychainAccessPackage().createNativeModules(new Host().context).get(0);

    /**
     * Settled.value() idles the main looper and returns the first argument the promise got, the
     * result for a resolve; if nothing settled the promise, args is still null and value() throws.
     */
    private Object call(java.util.function.Consumer<com.facebook.react.bridge.Promise> method) {
        Settled settled = new Settled();
        method.accept(settled.promise);
        return settled.value();
    }

    @Test
    public void storedValueComesBackOnlyWithItsService() {
        assertEquals(true, call(p -> module.setItem("token", "s3cr\u00e9t value", "vault", "1234", p)));
        assertEquals("s3cr\u00e9t value", call(p -> module.getItem("token", "vault", "1234", p)));

        Settled wrong = new Settled();
        // Same key and file, with another pin.
        module.getItem("token", "vault", "9999", wrong.promise);
        // how and args are read with no idling, so getItem is expected to reject before it
        // returns.
        assertEquals("reject", wrong.how);
        assertEquals("SecureStorageException", wrong.args[0]);
        assertEquals("Wrong Pin", wrong.args[1]);
    }

    @Test
    public void keysOfAFileAreListedCheckedAndRemoved() {
        call(p -> module.setItem("a", "1", "file", "s", p));
        call(p -> module.setItem("b", "2", "file", "s", p));
        call(p -> module.setItem("c", "3", "elsewhere", "s", p));
        // Only keys set under file are listed; c went to another file.
        assertEquals(Set.of("a", "b"), keys("file"));
        assertEquals(true, call(p -> module.hasItem("a", "file", p)));
        assertEquals(false, call(p -> module.hasItem("c", "file", p)));

        assertEquals(true, call(p -> module.removeItem("a", "file", p)));
        assertEquals(false, call(p -> module.hasItem("a", "file", p)));
        assertEquals(Set.of("b"), keys("file"));
    }

    private Set<String> keys(String file) {
        ReadableArray array = (ReadableArray) call(p -> module.getAllKeys(file, p));
        // A TreeSet drops the order that getAllKeys returns, so the check does not rest on it.
        Set<String> keys = new TreeSet<>();
        for (int i = 0; i < array.size(); i++) keys.add(array.getString(i));
        return keys;
    }
}
