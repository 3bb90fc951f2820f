// Stand-in for the AWS Mobile Hub generated com.amazonaws.mobile.util.ThreadUtils.
package com.amazonaws.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
