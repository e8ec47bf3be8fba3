/*
 * Drives AppActivity's start-up permission flow under Robolectric, playing the user's answers.
 * PermissionMgr asks READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE one at a
 * time. A denial shows a dialog: its positive button opens the app's settings with request code
 * 95270, and its negative button asks again. Returning from settings resumes the sequence. The
 * helpers read the last request the shadow activity recorded, answer it, tap dialog buttons and
 * look for the log line that the activity's notifier writes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.garvadex.BaseApplication;
import com.garvadex.PermissionMgr;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private String asked() {
        // Only the first entry is read, since each request carries a single permission, as
        // asksEachStartUpPermissionInTurn relies on.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A grant is also recorded on the shadow application, so a later permission check agrees
        // with the result passed in. A denial leaves the permission ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    private boolean permissionOk() {
        return ShadowLog.getLogsForTag(PermissionMgr.Tag).stream().anyMatch(item -> item.msg.equals("permission ok."));
    }

    private void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as the next request or the
        // settings screen, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "前往设置" and returns the screen that it opens. */
    private ShadowActivity.IntentForResult tapGotoSettings(String message) {
        // The dialog's message tells which case was hit: permissionsDesc for a denied runtime
        // permission, permissionsDesc3 for the overlay screen.
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(AlertDialog.BUTTON_POSITIVE);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void startsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // The base onCreate records the activity, so getContext returns this one after setup.
        assertSame(activity, Cocos2dxActivity.getContext());
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked());
    }

    @Test
    public void asksEachStartUpPermissionInTurn() {
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The notifier must not fire until all three permissions are granted, so the check
            // fails before each answer.
            assertFalse(permissionOk());
            order.add(asked());
            answer(PackageManager.PERMISSION_GRANTED);
        }
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), order);
        assertTrue(permissionOk());
    }

    @Test
    public void deniedPermissionOpensAppSettingsAndGoesOnOnReturn() {
        answer(PackageManager.PERMISSION_DENIED);
        ShadowActivity.IntentForResult settings = tapGotoSettings(PermissionMgr.permissionsDesc);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is the details page of the app's own package.
        assertEquals("package:com.hy.lxlhmv.quick", settings.intent.getDataString());
        // The result from this screen comes back to onActivityResult under 95270.
        assertEquals(95270, settings.requestCode);

        // The grant is made while the user is away, so on return PermissionMgr finds
        // READ_PHONE_STATE held and moves on to the next permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked());
    }

    @Test
    public void refusingOnTheDialogAsksAgain() {
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(PackageManager.PERMISSION_DENIED);
        tap(AlertDialog.BUTTON_NEGATIVE);
        // Refusing leads to a fresh request object, even though it asks for the same permission
        // again.
        assertTrue(first != shadowOf(activity).getLastRequestedPermission());
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked());
    }

    @Test
    public void otherResultsLeaveTheFlowAlone() {
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 belongs to no PermissionMgr request, so neither callback asks anything or
        // shows a dialog.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onActivityResult(1, 0, null);
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void furtherPermissionsEndInTheCallersNotifier() {
        boolean[] done = {false};
        // An empty list calls the notifier at once, before tryRequestPermissions returns.
        PermissionMgr.tryRequestPermissions(Collections.<String>emptyList(), () -> done[0] = true);
        assertTrue(done[0]);

        done[0] = false;
        // SYSTEM_ALERT_WINDOW goes through the overlay settings screen rather than a runtime
        // request, and the notifier waits for the return from that screen.
        PermissionMgr.tryRequestPermissions(Collections.singletonList(Manifest.permission.SYSTEM_ALERT_WINDOW), () -> done[0] = true);
        ShadowActivity.IntentForResult settings = tapGotoSettings(PermissionMgr.permissionsDesc3);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:com.hy.lxlhmv.quick", settings.intent.getDataString());
        assertFalse(done[0]);

        // Overlays are allowed only after leaving for settings, so done[0] turns true only on
        // return.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertTrue(done[0]);
    }
}
