// Stand-in for the Instabug SDK's com.instabug.bug.BugReporting: invoke() logs the request.
package com.instabug.bug;

import android.util.Log;

public class BugReporting {

    public static void invoke() {
        Log.i("Instabug", "bug report invoked");
    }
}
