// Stand-in for the Branch SDK's io.branch.referral.Branch: one instance per app, no network.
package io.branch.referral;

import android.content.Context;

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

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
