/*
 * Hooks the game's main activity into the TalkingData and PermissionMgr helpers. onCreate binds
 * TalkingData and starts PermissionMgr's start-up permission requests. Resume and pause go to
 * TalkingData. Permission and activity results go to PermissionMgr, after the superclass has seen
 * them, so it can carry its flow forward.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvadex.PermissionMgr;
import com.garvadex.TalkingData;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TalkingData.bindActivity(this);
        // The notifier runs once PermissionMgr reports success. AppActivityTest looks for this
        // exact log text under PermissionMgr.Tag, so changing it breaks those tests.
        PermissionMgr.init(this, new PermissionMgr.Notifier() {
            public void onSuccess() {
                Log.d(PermissionMgr.Tag, "permission ok.");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingData.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalkingData.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a settings screen opened by PermissionMgr arrives here. AppActivityTest
        // shows it then rechecks the permission and asks the next one.
        PermissionMgr.onActivityResult(requestCode, resultCode, data);
    }
}
