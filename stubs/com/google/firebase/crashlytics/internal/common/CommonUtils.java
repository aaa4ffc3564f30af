// Stand-in for Crashlytics' CommonUtils (Firebase is not available here): root detection from what Android reports.
package com.google.firebase.crashlytics.internal.common;

import android.os.Build;

import java.io.File;

public class CommonUtils {

    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
        "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/system/app/Superuser.apk"
    };

    /** Rooted when the build is signed with test keys or an su binary (or Superuser app) is present. */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
