/*
 * Wraps a Context to query permissions, package metadata and the identity of the current Binder
 * caller. Most methods forward straight to the Context or its PackageManager, so
 * NameNotFoundException reaches the caller unchanged. isCallerInstantApp uses a different check
 * depending on whether the caller shares this process's uid.
 */
package app.instant;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import platform.SdkVersion;

public class PackageHelper {
    public final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public int checkCallingOrSelfPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Looks up ApplicationInfo with flags 0 only to obtain the label, so an unknown package throws
     * NameNotFoundException.
     */
    public CharSequence getApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationLabel(
                this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        String packageName;

        // When the call comes from this app's own uid, the cached check on its own context is used
        // instead of a package lookup.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppChecker.isInstantApp(this.context);
        }

        // Before O, or when the uid has no package name, the caller is reported as not an instant
        // app.
        if (!SdkVersion.isAtLeastO() || (packageName = this.context.getPackageManager().getNameForUid(Binder.getCallingUid())) == null) {
            return false;
        }
        return this.context.getPackageManager().isInstantApp(packageName);
    }

    /**
     *  특정 apk 가 uid 에 해당하는 지 확인합니다.
     */
    public final boolean checkCallerPackage(int callingUid, String packageName) {
        try {
            // A missing AppOpsManager throws NullPointerException, which is not caught. A
            // SecurityException from checkPackage is caught and returns false.
            AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
            }
            appOpsManager.checkPackage(callingUid, packageName);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
