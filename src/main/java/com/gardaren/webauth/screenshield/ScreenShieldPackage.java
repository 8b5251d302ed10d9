/*
 * Registers the screen-shield module with React Native; the package adds no view managers.
 */
package com.gardaren.webauth.screenshield;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public final class ScreenShieldPackage implements ReactPackage {

	//region Overrides

	@Override
	@NonNull
	public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
		// Each call builds a new module, which registers itself as a lifecycle listener on the
		// given context.
		return Collections.singletonList(new ScreenShieldModule(reactContext));
	}

	@Override
	@NonNull
	public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) { return Collections.emptyList(); }

	//endregion
}
