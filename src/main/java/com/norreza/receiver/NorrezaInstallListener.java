package com.norreza.receiver;

import android.content.Context;
import android.content.Intent;

import io.branch.referral.q_2;

public class NorrezaInstallListener extends q_2 {

    q_2 defaultReceiver;

    /**
     * Each broadcast goes to two handlers: the inherited onReceive and a separate q_2 instance
     * created here.
     */
    public NorrezaInstallListener() {
        super();
        defaultReceiver = new q_2();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        defaultReceiver.onReceive(context, intent);
    }
}
