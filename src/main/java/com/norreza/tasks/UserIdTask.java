/*
 * Sends the given user id, stamped with the current wall-clock time, to the AWS push manager as
 * custom user data. The work runs on a background thread, and it reports failures only to
 * Crashlytics. No result is returned to the caller.
 */
package com.norreza.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobile.AWSMobileClient;
import com.crashlytics.android.Crashlytics;
import com.norreza.data.entities.CustomUserAWSData;

public class UserIdTask extends AsyncTask<Void, Void, String> {

    private String userId;

    public UserIdTask(String userId) {
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The timestamp is taken when the task runs, not when it is constructed.
        CustomUserAWSData awsData = new CustomUserAWSData(userId, System.currentTimeMillis());
        try {
            // A null default mobile client is logged as an exception instead of being
            // dereferenced, so the update is skipped without crashing.
            if (AWSMobileClient.defaultMobileClient() != null) {
                Crashlytics.log(Log.DEBUG, "AWSUpdateTask", "Updating custom data in AWS");
                AWSMobileClient.defaultMobileClient().getPushManager().updateAWSUserInfo(awsData);
            } else {
                Crashlytics.logException(new Exception("Push client is null. Could not update custom data"));
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        // Always null, since no onPostExecute consumes a result.
        return null;
    }
}
