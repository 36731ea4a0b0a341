/*
 * Process-wide static holder for the application context, a lazily created NativeCache, and
 * MainThread, ResourceCache and SdkSettings instances. reset clears the resource cache, clears the
 * native cache and drops the manager if one was created, installs fresh SdkSettings and forgets
 * the context; config and cache keep their existing instances.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.PSPDFKitNative;

public final class GlobalState {
	@Nullable
	static Context appContext;

	@Nullable
	static NativeCache manager = null;
	@NonNull
	static MainThread config = new MainThread();
	@NonNull
	static ResourceCache cache = new ResourceCache();
	@NonNull
	static SdkSettings settings = new SdkSettings();

	/**
	 * Retrieve reference to global cache manager, ensuring only one instance is
	 * spawned.
	 */
	@NonNull
	public static synchronized NativeCache getManager(@NonNull final Context context) {
		// Under the class lock only the first call creates the manager, using its context; later
		// calls return that instance and ignore the context they pass.
		if (GlobalState.manager == null) {
			GlobalState.manager = new NativeCache(context);
		}
		return GlobalState.manager;
	}

	@NonNull
	public static MainThread getConfig() {
		return GlobalState.config;
	}

	@NonNull
	public static ResourceCache getCache() {
		return GlobalState.cache;
	}

	@NonNull
	public static SdkSettings getSettings() {
		return GlobalState.settings;
	}

	public static void setAppContext(@NonNull final Context c) {
	  // Stores the application context of the given context rather than the context itself.
	  appContext = c.getApplicationContext();
	}

	@Nullable
	public static Context getAppContext() {
	  return appContext;
	}

	/**
	 * Wipes out the global state.
	 */
	public static synchronized void reset() {
		GlobalState.cache.clear();

		// The native cache is cleared only when a manager had been created; the next getManager
		// call then builds a new one.
		if (GlobalState.manager != null) {
			// Cleanup if needed
			PSPDFKitNative.clearCache();
			GlobalState.manager = null;
		}

		// end with all values remapping to default.
		GlobalState.settings = new SdkSettings();
		GlobalState.appContext = null;
	}

}
