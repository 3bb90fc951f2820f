/*
 * Receives the callback from a share chooser and records which app the user picked. The chosen
 * ComponentName's package becomes the "medium" for analytics. The Origin extra decides what is
 * logged: a referral becomes an invite event, and a deal becomes a share event tied to a product
 * id. Both events go to Answers and Firebase Analytics. Broadcasts with no extras, no chosen
 * component, or any other Origin log nothing beyond the entry line.
 */
package com.norreza.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norreza.utils.StringUtility;

public class EventTrackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Crashlytics.log(Log.INFO, "EventTrackReceiver", "onReceive");
        Bundle extras = intent.getExtras();
        if(extras != null) {
            // This key is Intent.EXTRA_CHOSEN_COMPONENT, which the system fills in when a chooser
            // started with an IntentSender reports the user's pick.
            Object chosenExtra = extras.get("android.intent.extra.CHOSEN_COMPONENT");
            String eventName = (String)extras.get("Origin");
            // The instanceof test also rejects a null extra, so a missing component skips all
            // logging.
            if(chosenExtra instanceof ComponentName) {
                String packageName = ((ComponentName)chosenExtra).getPackageName();
                if(!StringUtility.isNullOrEmptyString(packageName)) {
                    // Origin is matched ignoring case, and a null Origin matches neither branch.
                    if("referral".equalsIgnoreCase(eventName)) {
                        Answers.getInstance().logInvite(new InviteEvent().putMethod(packageName));
                        Bundle bundle = new Bundle();
                        bundle.putString("medium", packageName);
                        FirebaseAnalytics.getInstance(context).logEvent("INVITE", bundle);
                    } else if ("deal".equalsIgnoreCase(eventName)) {
                        String contentID = (String)extras.get("PRODUCT_ID");
                        Bundle bundle = new Bundle();
                        bundle.putString("medium", packageName);
                        // The content id is prefixed with "dotd-", so PRODUCT_ID "123" gives
                        // "dotd-123". A missing PRODUCT_ID concatenates as "dotd-null". The same
                        // string goes to both analytics services.
                        bundle.putString("index", "dotd-"+contentID);
                        FirebaseAnalytics.getInstance(context).logEvent("share", bundle);
                        Answers.getInstance().logShare(new ShareEvent().putMethod(packageName).putContentId("dotd-"+contentID));
                    }
                }
            }
        }
    }
}
