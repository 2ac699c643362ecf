/*
 * Derives the main expansion file's name and path from the installed version code and package
 * name. It also gives the expected size, which callers join to that name to form an extraction
 * marker such as main.<versionCode>.<package>.obb-104857600.
 */
package com.evvetor.hoz;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;

/**
 * Names and sizes of the main expansion file, and small file helpers.
 */
public class ZHelper {
    /**
     * Size in bytes that this version's main expansion file is expected to have. Change it with
     * each new expansion file, so that the extraction marker of the old one no longer matches.
     */
    public static final long MAIN_EXP_SIZE = 104857600L;

    /**
     * "main.<versionCode>.<package>.obb", the name the Play Store gives the main expansion file.
     */
    public static String getMainExpName(Context context) {
        // Stays 0 when the package lookup fails, which gives the name main.0.<package>.obb.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.format("main.%d.%s.obb", versionCode, context.getPackageName());
    }

    public static String getMainExpPath(Context context) {
        // Joined onto the directory that getObbDir returns.
        return new File(context.getObbDir(), getMainExpName(context)).getPath();
    }

    public static long getMainExpSize() {
        return MAIN_EXP_SIZE;
    }

    /**
     * Creates the file when it is missing and sets its modification time.
     */
    public static void touch(File file, long time) {
        try {
            // An existing file is left as it is, so only its time changes. A failed create is
            // printed, and the time is still set.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file.setLastModified(time);
    }
}
