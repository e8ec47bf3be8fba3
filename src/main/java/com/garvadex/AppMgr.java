/*
 * Collects process and package information from Android system services through the Cocos2d-x
 * activity context and returns it as JSON arrays. getRunningAppProcesses reports each process with
 * its package list. getInstalledApps lists installed packages that lack the system flag.
 * getInstalledSysApps lists launcher activities whose app has the system flag. Each method builds
 * its own array, and an entry whose JSON put fails is skipped.
 */
package com.garvadex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMgr {
    /**
     * Each entry holds pid, processName and pkgList.
     */
    public static JSONArray getRunningAppProcesses() {
        ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

        JSONArray jsonArray = new JSONArray();

        // Each process becomes one object; a JSONException drops only that process, and the others
        // still go into the result.
        for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
            try {
                JSONObject jsonAppInfoObj = new JSONObject();
                JSONArray pkgNameListArray = new JSONArray();

                jsonAppInfoObj.put("pid", appProcess.pid);
                jsonAppInfoObj.put("processName", appProcess.processName);

                String[] pkgNameList = appProcess.pkgList;

                // pkgList is copied element by element so it serialises as a nested array; for
                // example, a process hosting two packages yields a pkgList of two strings.
                for (int i = 0; i < pkgNameList.length; i++) {
                    pkgNameListArray.put(pkgNameList[i]);
                }

                jsonAppInfoObj.put("pkgList", pkgNameListArray);
                jsonArray.put(jsonAppInfoObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    public static JSONArray getInstalledApps() {
        PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        JSONArray jsonArray = new JSONArray();

        for (PackageInfo packageInfo : packages) {
            // An entry is kept only when the FLAG_SYSTEM bit is clear, so preinstalled system
            // packages are left out here.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                try {
                    JSONObject jsonAppInfoObj = new JSONObject();

                    jsonAppInfoObj.put("packageName", packageInfo.packageName);
                    // loadLabel resolves the user-visible label through the PackageManager.
                    jsonAppInfoObj.put("appName", packageInfo.applicationInfo.loadLabel(pm).toString());
                    jsonArray.put(jsonAppInfoObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    public static JSONArray getInstalledSysApps() {
        JSONArray jsonArray = new JSONArray();

        // Querying MAIN plus LAUNCHER returns one ResolveInfo per launcher activity, so a package
        // with several launcher entries can appear more than once.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo ri : appList) {
            try {
                // This is the opposite test to getInstalledApps: the flag must be set, so only
                // system apps that have a launcher entry are listed.
                if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    JSONObject jsonAppInfoObj = new JSONObject();
                    jsonAppInfoObj.put("packageName", ri.activityInfo.packageName);
                    jsonAppInfoObj.put("appName", ri.activityInfo.applicationInfo.loadLabel(pm).toString());
                    jsonArray.put(jsonAppInfoObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }
}
