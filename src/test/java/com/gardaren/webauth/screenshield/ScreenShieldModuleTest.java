/*
 * Checks the screen-shield module against a Robolectric activity: the FLAG_SECURE bit on the
 * window, and an overlay dialog shown while the host is paused or unfocused. Tests drive the
 * module directly or through the host context's pause and resume. They read results back through
 * secure() and through the latest dialog that ShadowDialog records.
 */
package com.gardaren.webauth.screenshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.gardaren.Host;
import com.gardaren.webauth.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ScreenShieldModuleTest {
    private final Host host = new Host();
    private final ScreenShieldModule module = (ScreenShieldModule) new ScreenShieldPackage().createNativeModules(host.context).get(0);

    private boolean secure() {
        // Idling first lets any window change posted to the main thread run before the flag is
        // read.
        ShadowLooper.idleMainLooper();
        return (host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    private ImageView overlayImage() {
        ViewGroup layout = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The dialog's content holds one layout whose first child is the image.
        return (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void enabledSetsAndClearsFlagSecure() {
        module.enabled(true);
        assertTrue(secure());
        module.enabled(false);
        assertFalse(secure());
    }

    @Test
    public void overlayShowsWhileTheHostIsPausedOrUnfocused() {
        // An empty address turns the shield on, but the overlay only appears on pause.
        module.enableSecureView("");
        assertTrue(secure());
        assertNull(ShadowDialog.getLatestDialog());

        host.context.onHostPause();
        // While paused the flag is off and the overlay covers the screen instead, here with the
        // bundled ic_secure_overlay drawable.
        assertFalse(secure());
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals(R.drawable.ic_secure_overlay, shadowOf(overlayImage().getDrawable()).getCreatedFromResId());
        host.context.onHostResume(host.activity);
        assertTrue(secure());
        assertFalse(overlay.isShowing());

        module.onWindowFocusChanged(false);
        assertTrue(overlay.isShowing());
        module.onWindowFocusChanged(true);
        new DialogFragment().show(host.activity.getSupportFragmentManager(), "open");
        // Runs the pending show at once, so the DialogFragment is open before focus is lost.
        host.activity.getSupportFragmentManager().executePendingTransactions();
        module.onWindowFocusChanged(false);
        // Losing focus to the app's own dialog does not bring the overlay back, and the flag stays
        // set.
        assertFalse(overlay.isShowing());
        assertTrue(secure());

        module.disableSecureView();
        assertFalse(secure());
        // After disableSecureView, pausing neither sets the flag nor shows the earlier overlay.
        host.context.onHostPause();
        assertFalse(secure());
        assertFalse(overlay.isShowing());
    }

    @Test
    public void overlayLoadsTheImageAtAnAddress() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 PNG; PNG is lossless, so the quality argument does not matter.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            module.enableSecureView("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png");
            ShadowLooper.idleMainLooper();
            host.context.onHostPause();
            ShadowLooper.idleMainLooper();
            ViewGroup layout = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            // The image view appears only once the download finishes, so this polls up to 100
            // times at 50 ms, about five seconds, idling the looper each time.
            for (int i = 0; i < 100 && ((ViewGroup) layout.getChildAt(0)).getChildCount() == 0; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            Bitmap shown = ((BitmapDrawable) overlayImage().getDrawable()).getBitmap();
            // The shown bitmap has the served size, so the image came from the address rather than
            // from the bundled drawable.
            assertEquals(7, shown.getWidth());
            assertEquals(5, shown.getHeight());
        } finally {
            server.stop(0);
        }
    }
}
