/*
 * Each check asks the PackageManager for a package's info and reads a thrown NameNotFoundException
 * as "not installed"; the version code comes from the same lookup on this app's own package.
 */
package com.obverel.welike.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts read from the PackageManager: this app's version code and whether the apps that share
 * and pay go through are installed.
 */
public class AppTools {

    public static int getVersionCode(Context context) {
        try {
            // Flags 0 are enough because only versionCode is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package can't be found, callers get 0 instead of an exception.
            return 0;
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        // Either of the two package names counts as available.
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim");
    }

    public static boolean isTwitterAvailable(Context context) {
        return isInstalled(context, "com.twitter.android");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // The returned info is dropped; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
