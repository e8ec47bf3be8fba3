/*
 * Drives runtime permission requests for the Cocos2d-x Lua activity one permission at a time and
 * calls a Notifier once none are missing. init, or the two-argument tryRequestPermissions, stores
 * the activity, notifier and pending list in static fields. The check then finds the first missing
 * permission and either requests it or shows a dialog that leads to settings. The activity
 * forwards onRequestPermissionsResult and onActivityResult here, and both re-run the check on the
 * stored list until every permission passes.
 */
package com.garvadex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;

public class PermissionMgr {
    public static String Tag = "SdkHelper";
    public static List<String> requestPermissions = new ArrayList<>(Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    ));

    /**
     * Set by init; ckPer and the settings intents use it, so init is expected to run first.
     */
    public static AppActivity appActivity = null;

    public interface Notifier {
        public void onSuccess();
    }
    /**
     * Holds the pending list and callback; every retry path re-reads these, so a new request
     * replaces the old one.
     */
    public static List<String> TmpRequestPermissions;
    public static Notifier tmpNot;
    public static String permissionsDesc = "游戏需要设备信息及存储权限，请前往设置开启！";
    public static String permissionsDesc2 = "游戏需要权限，请前往设置开启！";
    public static String permissionsDesc3 = "游戏需要悬浮窗权限，请前往设置开启！";
    public static int permissionCode = 95270;

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean ckPer(String permission)
    {
        boolean isAllow = true;
        // Below API 23, isAllow stays true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isAllow = false;
            try {
                // The overlay permission is queried through Settings.canDrawOverlays instead of
                // checkSelfPermission.
                if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    isAllow = Settings.canDrawOverlays(appActivity);
                } else {
                    if (ContextCompat.checkSelfPermission(appActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                        isAllow = true;
                    } else {
                        isAllow = false;
                    }
                }
            } catch (Throwable e) {
                // If a check throws, isAllow keeps the false set above, so the permission counts
                // as missing.
                e.printStackTrace(); //特定情况可能抛错
            }
        }
        return  isAllow;
    }

    /**
     * The positive button opens this app's details page in settings with permissionCode. The
     * negative button re-runs the check on the pending list, which asks again for the same missing
     * permission.
     */
    public static void gotoSeting()
    {
        new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setTitle("需要权限")
                .setMessage(permissionsDesc)
                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", appActivity.getPackageName(), null);
                        intent.setData(uri);
                        appActivity.startActivityForResult(intent, permissionCode);
                    }
                })
                .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tryRequestPermissions(TmpRequestPermissions);
                    }
                })
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void tryRequestPermissions(List<String> permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllow = true;
            // Stops at the first missing permission, so only one request or dialog is open at a
            // time; for example, with phone state granted and storage write missing, only storage
            // write is requested.
            for (final String per: permissions) {
                 if(!ckPer(per)) {
                     isAllow = false;
                     try {
                         if (per.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                             new AlertDialog.Builder(Cocos2dxActivity.getContext())
                                     .setTitle("需要权限")
                                     .setMessage(permissionsDesc3)
                                     .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + appActivity.getPackageName()));
                                             appActivity.startActivityForResult(intent, permissionCode);
                                         }
                                     })
                                     .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which) {
                                             tryRequestPermissions(TmpRequestPermissions);
                                         }
                                     })
                                     .show();
                         } else {
                             // Request code 1 is not checked; onRequestPermissionsResult reacts to
                             // any code.
                             ActivityCompat.requestPermissions(appActivity, new String[]{per}, 1);
                         }
                     }catch(Exception e){
                         // If the dialog or request throws, the app-settings dialog is shown
                         // instead.
                         gotoSeting();
                     }
                     break;
                 }
            }
            // The notifier fires only when nothing was missing; otherwise the result callbacks
            // continue the flow.
            if (isAllow) {
                tmpNot.onSuccess();
            }
        } else {
             tmpNot.onSuccess();
        }
    }

    public static void init(AppActivity activity, Notifier noti)
    {
        appActivity = activity;
        tmpNot = noti;
        // Assigns the reference, so the pending list is the requestPermissions object itself.
        TmpRequestPermissions = requestPermissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
              Log.d(Tag, "permission ok.");
              noti.onSuccess();
        } else {
            tryRequestPermissions(requestPermissions);
        }
    }

    /**
     * Lets callers check another list with its own notifier, overwriting the pending state.
     */
    public static void tryRequestPermissions(final List<String> permissions, final Notifier noti)
    {
        tmpNot = noti;
        TmpRequestPermissions = permissions;
        tryRequestPermissions(TmpRequestPermissions);
    }

    public static void onRequestPermissionsResult(int requestCode, String  permissions[], int[] grantResults) {
        if (grantResults.length > 0) {
            // Only the first result is read, which matches the single-permission requests above. A
            // grant re-checks the list for the next missing permission; a denial shows the
            // settings dialog.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tryRequestPermissions(TmpRequestPermissions);
            } else {
                gotoSeting();
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; returning from either settings screen re-runs the
        // check.
        if (requestCode == permissionCode) {
            tryRequestPermissions(TmpRequestPermissions);
        }
    }
}
