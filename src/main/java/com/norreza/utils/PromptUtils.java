package com.norreza.utils;

import android.app.Activity;

/**
 * Update prompts for code that holds only an Activity.
 */
public class PromptUtils {

    public static void showPrompt(Activity activity, AppEnums.UpdateType updateType) {
        // Only a BaseActivity shows the dialog; any other activity gets nothing.
        EventBus2.requestUpdate(activity, updateType);
    }
}
