/*
 * Reports whether the app runs as an instant app and caches the answer for the last application
 * context seen; a different context object clears the cache and the answer is computed again.
 */
package app.instant;

import android.content.Context;

import platform.SdkVersion;

public abstract class InstantAppChecker {
    public static Boolean cachedInstantApp;
    public static Context appContext;

    public static synchronized boolean isInstantApp(Context applicationContext) {
        Context context = applicationContext.getApplicationContext();
        if (appContext != null && cachedInstantApp != null && appContext == context) {
            return cachedInstantApp;
        } else {
            cachedInstantApp = null;
            // On O and later the package manager answers; on earlier versions, the answer is
            // whether the class loader can load the instant-apps runtime class.
            if (SdkVersion.isAtLeastO()) {
                cachedInstantApp = context.getPackageManager().isInstantApp();
            } else {
                try {
                    applicationContext.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedInstantApp = true;
                } catch (ClassNotFoundException e) {
                    cachedInstantApp = false;
                }
            }

            appContext = context;
            return cachedInstantApp;
        }
    }
}
