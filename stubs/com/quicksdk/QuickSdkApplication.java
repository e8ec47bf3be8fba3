/*
 * Stand-in for the channel SDK's base Application (its sign-in and billing are not rebuilt here):
 * a plain Application for BaseApplication to extend.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
