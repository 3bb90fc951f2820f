package com.norreza.receiver;

import android.content.Context;
import android.content.Intent;

import io.branch.referral.InstallListener;

public class NorrezaInstallListener extends InstallListener {

    InstallListener defaultReceiver;

    /**
     * Each broadcast goes to two handlers: the inherited onReceive and a separate InstallListener instance
     * created here.
     */
    public NorrezaInstallListener() {
        super();
        defaultReceiver = new InstallListener();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        defaultReceiver.onReceive(context, intent);
    }
}
