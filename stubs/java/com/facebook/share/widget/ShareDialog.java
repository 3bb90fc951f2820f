// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: a shown link is posted at
// once, and the registered callback gets the post id (or an error for a link without a URL) on
// the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public final class ShareDialog {

    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    @SuppressWarnings("unchecked")
    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
    }

    /**
     * Mode is ignored and no screen opens, unlike the real dialog, which picks its share screen by
     * mode.
     */
    public void show(ShareLinkContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> target = callback;
        if (target == null) {
            return;
        }
        if (content.getContentUrl() == null || content.getContentUrl().toString().isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> target.onError(new FacebookException("Must specify a link")));
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        long post = Math.abs(UUID.nameUUIDFromBytes(content.getContentUrl().toString().getBytes()).getMostSignificantBits());
        final String postId = (token != null ? token.getUserId() + "_" : "") + post;
        new Handler(Looper.getMainLooper()).post(() -> target.onSuccess(new Sharer.Result(postId)));
    }
}
