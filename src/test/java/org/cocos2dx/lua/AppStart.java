/*
 * Runs the app's start as one Robolectric test that prints rather than asserts. It seeds an
 * ANDROID_ID and a system Settings app with a launcher, then launches AppActivity. It grants every
 * permission request until no new one appears, and prints AppMgr's lists, TalkingData's device id
 * and the PermissionMgr log. install() is shared with ScriptCallsTest for putting packages on the
 * shadow PackageManager.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.garvadex.AppMgr;
import com.garvadex.PermissionMgr;
import com.garvadex.TalkingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Random;

/**
 * The app's start (mvn -B test -Dtest=AppStart): Robolectric plays Android. It launches the
 * manifest's launcher activity, taps Allow on each permission that the app asks for, then calls
 * what the game's Lua scripts call and prints the results and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Installs a package as the device would, with a launcher activity if asked. */
    public static void install(String packageName, String label, int flags, boolean launcher) {
        // Only the fields AppMgr's lists read are filled: the package name, the flags (FLAG_SYSTEM
        // marks a system app) and nonLocalizedLabel, which comes back as appName.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        if (launcher) {
            // The ".Main" name is arbitrary. What makes the app count as launchable is the
            // MAIN/LAUNCHER filter added below.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void start() {
        // The device's part: its ANDROID_ID and a preinstalled system app with a launcher icon.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, true);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Starting from null makes the loop answer the first request. It then stops once answering
        // leaves the same request object as the last one, meaning nothing new was asked. If setup
        // asked nothing, both are null and the loop is skipped.
        ShadowActivity.PermissionsRequest asked = null;
        while (shadowOf(activity).getLastRequestedPermission() != asked) {
            asked = shadowOf(activity).getLastRequestedPermission();
            System.out.println("asked: " + String.join(", ", asked.requestedPermissions) + " -> Allow");
            // Granted on the shadow application first, so any recheck by the app agrees with the
            // result sent.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        System.out.println("getRunningAppProcesses: " + AppMgr.getRunningAppProcesses());
        System.out.println("getInstalledApps: " + AppMgr.getInstalledApps());
        System.out.println("getInstalledSysApps: " + AppMgr.getInstalledSysApps());
        System.out.println("getDeviceId: " + TalkingData.getDeviceId());
        // Only lines under PermissionMgr.Tag are printed, including "permission ok." once every
        // grant has gone through.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PermissionMgr.Tag)) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
    }
}
