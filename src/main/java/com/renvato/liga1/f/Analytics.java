/*
 * Static logging hooks with no state beyond storagePath, which is built once at class load.
 */
package com.renvato.liga1.f;

import android.os.Environment;

public class Analytics {

    private static String storagePath = Environment.getExternalStorageDirectory().toString() + "/";


    public static void log(String s) {
    }

    public static void logEvent(String category, String action){
    }

    public static void logDebug(String s) {
    }
}
