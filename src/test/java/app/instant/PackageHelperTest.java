/*
 * Robolectric tests for InstantAppChecker, whose result is cached for a context until its
 * appContext field is cleared. They also cover the package lookups, permission checks and
 * caller-package check that PackageHelper runs against the shadow package manager.
 */
package app.instant;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {

    @Test
    public void instantAppCheckIsCachedPerContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(InstantAppChecker.isInstantApp(app));
        // ApplicationInfo.PRIVATE_FLAG_INSTANT
        android.content.pm.ApplicationInfo info = Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.privateFlags |= 1 << 7;
        // Still false, because the result from the first call is reused for the same context.
        assertFalse(InstantAppChecker.isInstantApp(app));
        // Clearing the cached context forces a fresh check, which now sees the flag.
        InstantAppChecker.appContext = null;
        assertTrue(InstantAppChecker.isInstantApp(app));
        assertTrue(new PackageHelper(app).isCallerInstantApp());
        // Restores the flag and clears the cache so that other tests start from a normal app.
        info.privateFlags &= ~(1 << 7);
        InstantAppChecker.appContext = null;
    }

    @Test
    public void packageQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageHelper helper = new PackageHelper(app);
        String own = app.getPackageName();
        assertEquals(own, helper.getPackageInfo(own, 0).packageName);
        assertEquals(own, helper.getApplicationInfo(own, 0).packageName);
        assertNotNull(helper.getApplicationLabel(own));
        // An unknown package throws rather than returning null.
        assertThrows(PackageManager.NameNotFoundException.class, () -> helper.getPackageInfo("no.such.app", 0));
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkCallingOrSelfPermission("android.permission.CAMERA"));
        Shadows.shadowOf(app).grantPermissions("android.permission.CAMERA");
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkCallingOrSelfPermission("android.permission.CAMERA"));
        // The package check for the app itself stays denied even though the calling-or-self check
        // now passes.
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkPackagePermission("android.permission.CAMERA", own));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.uid = 12345;
        Shadows.shadowOf(app.getPackageManager()).installPackage(other);
        int myUid = android.os.Process.myUid();
        // The uid must belong to the named package: the test's own uid matches its own package,
        // but not the package installed with uid 12345.
        assertTrue(helper.checkCallerPackage(myUid, own));
        assertFalse(helper.checkCallerPackage(myUid, "com.example.other"));
    }
}
