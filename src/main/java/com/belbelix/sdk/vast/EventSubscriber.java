package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;

/**
 * Subscriber for EventManager
 * */
public interface EventSubscriber {

    /**
     * Method invoked on receive
     * @param context the context
     * @param action they action
     * @param data the data
     * */
    void onReceive(Context context, String action, Bundle data);
}
