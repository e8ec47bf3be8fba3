/*
 * Application subclass that only defers to QuickSdkApplication's onCreate.
 */
package com.garvadex;

import com.quicksdk.QuickSdkApplication;

public class BaseApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
