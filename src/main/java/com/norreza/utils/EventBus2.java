package com.norreza.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.norreza.ui.activities.BaseActivity;

/**
 * Messages from media presenters to the screen hosting them: toasts, and the request to update
 * the app when a media type needs a newer version.
 */
public class EventBus2 {

    public static void showToast(final Activity activity, final String message) {
        // Both toasts post to the UI thread, so presenters may call from any thread. showToast
        // uses the short duration and showMessage the long one.
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }

    public static void requestUpdate(Activity activity, AppEnums.UpdateType updateType) {
        // A plain Activity that is not a BaseActivity gets no dialog.
        post(activity, updateType);
    }

    /**
     * Shows the update dialog when the context is one of the app's screens; any other context is
     * left alone.
     */
    public static void post(Context context, final AppEnums.UpdateType updateType) {
        // instanceof is false for null, so a null context is ignored as well.
        if (context instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) context;
            activity.runOnUiThread(() -> activity.showUpdateDialog(updateType));
        }
    }
}
