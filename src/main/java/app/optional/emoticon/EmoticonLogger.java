/*
 * Sends debug, info and error messages to the Android log, all under one shared tag.
 */
package app.optional.emoticon;

import android.util.Log;

public final class EmoticonLogger {
    private static final String TAG = "Emoticon";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
