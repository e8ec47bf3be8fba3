/*
 * Checks, under Robolectric, the static Java calls that the game's scripts make: AppMgr's process
 * and app lists as JSON, TalkingData's device id and AdTracking's custom event. Each test first
 * launches AppActivity, then fakes device state through Robolectric shadows before making the
 * call.
 */
package com.garvadex;

import static org.cocos2dx.lua.AppStart.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What the game's scripts call once the app runs. */
@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void runningProcessesListPidNameAndPackages() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.game:remote", 4321, new String[] {"com.example.game", "com.example.shared"});
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // One JSON object is expected per running process, holding its pid, its process name and
        // its package list in the order given.
        assertEquals("[{\"pid\":4321,\"processName\":\"com.example.game:remote\",\"pkgList\":[\"com.example.game\",\"com.example.shared\"]}]",
                AppMgr.getRunningAppProcesses().toString());
    }

    @Test
    public void installedAppsLeaveSystemAppsOut() throws Exception {
        install("com.example.notes", "Notes", 0, false);
        install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM, true);
        JSONArray apps = AppMgr.getInstalledApps();
        Map<String, String> names = new HashMap<>();
        for (int i = 0; i < apps.length(); i++) {
            // Results are keyed by package name so the test does not depend on list order.
            names.put(apps.getJSONObject(i).getString("packageName"), apps.getJSONObject(i).getString("appName"));
        }
        // The app under test, com.hy.lxlhmv.quick labelled lxlhmv, is listed alongside Notes.
        // Phone carries FLAG_SYSTEM and is left out even though it has a launcher.
        assertEquals(Map.of("com.example.notes", "Notes", "com.hy.lxlhmv.quick", "lxlhmv"), names);
    }

    @Test
    public void systemAppsAreThoseWithALauncher() throws Exception {
        install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM, true);
        install("com.android.providers", "Providers", ApplicationInfo.FLAG_SYSTEM, false);
        install("com.example.notes", "Notes", 0, true);
        // Only Phone qualifies. Providers is a system app without a launcher activity, and Notes
        // has a launcher but no FLAG_SYSTEM.
        assertEquals("[{\"packageName\":\"com.android.phone\",\"appName\":\"Phone\"}]", AppMgr.getInstalledSysApps().toString());
    }

    @Test
    public void deviceIdIsTheAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5c0ffee0ddba11a5");
        // The device id comes back exactly as stored under Settings.Secure.ANDROID_ID.
        assertEquals("5c0ffee0ddba11a5", TalkingData.getDeviceId());
    }

    @Test
    public void customEventNeedsANumber() {
        // "3" parses without error. A non-numeric event id throws NumberFormatException out of
        // onCustEvent rather than being ignored.
        AdTracking.onCustEvent("3");
        assertThrows(NumberFormatException.class, () -> AdTracking.onCustEvent("level-up"));
    }
}
