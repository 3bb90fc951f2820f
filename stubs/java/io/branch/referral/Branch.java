// Stand-in for the Branch SDK's io.branch.referral.Branch: one instance per app, no network. A
// session answers with the query parameters of the link that opened the app.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    private final Context context;

    private Branch(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch(context);
        }
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                try {
                    params.put(name, data.getQueryParameter(name));
                } catch (JSONException e) {
                    // a name without a value is left out
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
