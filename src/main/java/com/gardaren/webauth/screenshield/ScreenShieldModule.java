/*
 * A React Native module that lets JavaScript mark the current activity's window as secure and
 * cover it with a full-screen overlay when the window loses focus or the host pauses.
 * enableSecureView builds the overlay once, sets the secure flag and starts listening for focus
 * changes; disableSecureView dismisses the overlay and undoes both. The overlay field is the
 * shared state: the focus and lifecycle callbacks do nothing while it is null. While the overlay
 * is shown the secure flag is cleared, and it is set again when the overlay hides. Window and
 * dialog changes go through a main-looper handler, and image downloads run on one background
 * thread.
 */
package com.gardaren.webauth.screenshield;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.gardaren.webauth.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ScreenShieldModule extends ReactContextBaseJavaModule implements ViewTreeObserver.OnWindowFocusChangeListener, LifecycleEventListener {

	private static final String NAME = "ScreenShield";

	/**
	 * React methods run off the main thread, so window and dialog changes are posted here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single worker thread, so overlay images load one after another.
	 */
	private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Null until ensureOverlay builds it. disableSecureView and onHostDestroy reset it to null,
	 * after which a later enableSecureView builds a new one.
	 */
	@Nullable
	private Dialog overlay;

	public ScreenShieldModule(@NonNull ReactApplicationContext reactContext) {

		super(reactContext);
		// Registers for host resume, pause and destroy so the overlay follows the activity's
		// lifecycle.
		reactContext.addLifecycleEventListener(this);
	}

	//region Public Methods

	@ReactMethod
	@SuppressWarnings("unused")
	public void enabled(boolean enabled) {

		Activity activity = activity();

		// The activity is captured now; with no current activity the call does nothing.
		if (activity == null) return;

		handler.post(() -> {
			if (enabled) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			} else {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		});
	}

	@ReactMethod
	@SuppressWarnings("unused")
	public void enableSecureView(String bitmap) {

		Activity activity = activity();

		if (activity == null) return;

		handler.post(() -> {
			ensureOverlay(activity, bitmap);

			// enabled posts again, so the secure flag is set on a later main-loop pass, after the
			// focus listener below has been added.
			enabled(true);

			View view = activity.getWindow().getDecorView().getRootView();
			view.getViewTreeObserver().addOnWindowFocusChangeListener(this);
		});
	}

	@ReactMethod
	@SuppressWarnings("unused")
	public void disableSecureView() {

		Activity activity = activity();

		if (activity == null) return;

		handler.post(() -> {
			if (overlay != null) {
				overlay.dismiss();
				overlay = null;
			}

			enabled(false);

			View view = activity.getWindow().getDecorView().getRootView();
			view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
		});
	}

	//region OnWindowFocusChangeListener Members

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		Activity activity = activity();

		// The view tree calls this on the main thread, so the window is changed directly without
		// posting.
		if (activity == null || overlay == null) return;

		// Losing focus to one of the activity's own dialog fragments counts as having focus, so
		// the overlay stays hidden and the flag stays set.
		boolean dialogOpen = activity instanceof FragmentActivity && hasDialog((FragmentActivity) activity);

		if (hasFocus || dialogOpen) {
			overlay.hide();
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			overlay.show();
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	//endregion

	//region LifecycleEventListener Members

	@Override
	public void onHostResume() {

		Activity activity = activity();

		// Does nothing until enableSecureView has built an overlay.
		if (activity == null || overlay == null) return;

		handler.post(() -> {
			overlay.hide();
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		});
	}

	@Override
	public void onHostPause() {

		Activity activity = activity();

		if (activity == null || overlay == null) return;

		handler.post(() -> {
			overlay.show();
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		});
	}

	@Override
	public void onHostDestroy() {

		// Dismissed directly rather than posted; a later enableSecureView builds a fresh overlay.
		if (overlay != null) {
			overlay.dismiss();
			overlay = null;
		}
	}

	//endregion

	//endregion

	//region Private Methods

	@Nullable
	private Activity activity() {

		// Returns null when the React context has no current activity, and every caller treats
		// that as a no-op.
		boolean active = getReactApplicationContext().hasCurrentActivity();
		return active ? getReactApplicationContext().getCurrentActivity() : null;
	}

	/**
	 * Returns true as soon as any fragment held directly by the activity's support fragment
	 * manager is a DialogFragment, whether or not it is showing; child fragments are not checked.
	 */
	private boolean hasDialog(@NonNull FragmentActivity activity) {

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof DialogFragment) {
				return true;
			}
		}
		return false;
	}

	private void ensureOverlay(@NonNull Activity activity, String drawableName) {

		// Once built, the overlay is reused, so a later call with a different image name keeps the
		// first image.
		if (overlay != null) return;

		overlay = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		Window newWindow = Objects.requireNonNull(overlay.getWindow());

		// Not focusable, so showing the overlay does not take input focus from the activity
		// window.
		newWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		FrameLayout layout = new FrameLayout(activity);

		layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.overlayBackground));

		if (drawableName == null || drawableName.isEmpty()) {
			drawableName = "ic_secure_overlay";
		}

		// getIdentifier returns 0 when no drawable has this name. The default name goes down the
		// drawable path only if such a drawable exists, while a full address gets 0 and falls
		// through to the download.
		int logoResId = activity.getResources().getIdentifier(drawableName, "drawable", activity.getPackageName());

		if (logoResId != 0) {
			showDrawable(layout, logoResId, activity);
		} else {
			loadBitmapAsync(drawableName, bitmap -> {
                        // No matching drawable, so the string was loaded as an address
                        if (bitmap != null) {
                            showBitmap(layout, bitmap, activity);
                        }
                    }
            );
		}

		overlay.setContentView(layout);
	}

	/**
	 * Adds the drawable at its own size, centred in the overlay on top of the background colour.
	 */
	private void showDrawable(@NonNull FrameLayout layout, int drawable, @NonNull Activity activity) {

		// Add a centered ImageView
		ImageView logoImageView = new ImageView(activity);
		logoImageView.setImageResource(drawable);
		logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		logoImageView.setLayoutParams(layoutParams);
		layout.addView(logoImageView);
	}

	/**
	 * Adds the bitmap on the main thread. With FrameLayout's default layout parameters it fills
	 * the overlay and is cropped to keep its aspect ratio.
	 */
	private void showBitmap(@NonNull FrameLayout layout, @NonNull Bitmap bitmap, @NonNull Activity activity) {

		handler.post(() -> {
            // Add an ImageView showing the loaded bitmap
            ImageView logoImageView = new ImageView(activity);
            logoImageView.setImageBitmap(bitmap);
            logoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(logoImageView);
        });
	}

	private void loadBitmapAsync(@NonNull String name, @NonNull BitmapCallback callback) {

		ioExecutor.execute(() -> {
			Bitmap logoBitmap = bitmap(name);
			// The decoded bitmap, possibly null, is handed back on the main thread.
			handler.post(() -> callback.accept(logoBitmap));
		});
	}

	private Bitmap bitmap(@NonNull String address) {

		try {
			// A malformed address also throws an IOException subclass, so it falls back to a
			// drawable lookup by the same name, as a failed download does. Null means no image was
			// loaded, and the overlay then shows only its background colour.
			URL url = new URL(address);
			try (InputStream stream = url.openStream()) {
				return BitmapFactory.decodeStream(stream);
			}
		} catch (IOException e) {
			int logoResId =
					getReactApplicationContext().getResources().getIdentifier(address, "drawable", getReactApplicationContext().getPackageName());
			return (logoResId != 0) ?
					BitmapFactory.decodeResource(getReactApplicationContext().getResources(), logoResId) : null;
		}
	}

	//endregion

	//region Overrides

	@Override
	@NonNull
	public String getName() {
		// The name JavaScript uses to reach this module through the bridge.
		return NAME;
	}

	//endregion

	public interface BitmapCallback {

		/**
		 * Receives the loaded image, or null when none could be loaded.
		 */
		void accept(Bitmap bitmap);
	}
}
