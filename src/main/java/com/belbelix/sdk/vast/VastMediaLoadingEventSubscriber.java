/*
 * Carries the result of caching one media URL through EventManager. The static sendLoaded and
 * sendError publish a Bundle under the complete or the error action. Each subscriber instance is
 * built for one request URL, ignores events for other URLs and forwards matching ones to its
 * Listener. getEventActions supplies the two action strings to subscribe with, and nothing is
 * forwarded until setListener has set a listener.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VastMediaLoadingEventSubscriber implements EventSubscriber {

    /**
     * Unmodifiable, so callers of getEventActions cannot change the list.
     */
    @NonNull
    private static final List<String> eventActions =
            Collections.unmodifiableList(
                    Arrays.asList(
                            "com.belbelix.sdk.vast.action.media.load.complete",
                            "com.belbelix.sdk.vast.action.media.load.error"
                    )
            );

    @Nullable
    private Listener listener;

    /**
     * Filter key: only bundles whose request_url equals this value are forwarded.
     */
    @NonNull
    private final String requestUrl;

    public interface Listener {
        void onLoaded(@NonNull String requestUrl, @NonNull String resourceUrl);

        void onError(@NonNull String requestUrl, @NonNull String errorMessage);
    }

    public VastMediaLoadingEventSubscriber(@NonNull String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @NonNull
    public static List<String> getEventActions() {
        return eventActions;
    }

    /**
     * The bundle keys request_url and error_message must match the keys onReceive reads.
     */
    public static void sendError(@NonNull Context context,
                                 @NonNull String requestUrl,
                                 @NonNull String errorMessage) {

        Bundle b = new Bundle();
        b.putString("request_url", requestUrl);
        b.putString("error_message", errorMessage);

        EventManager.getInstance().publish(context, "com.belbelix.sdk.vast.action.media.load.error", b);
    }

    /**
     * The cached location travels under the key cache_url.
     */
    public static void sendLoaded(@NonNull Context context,
                                  @NonNull String requestUrl,
                                  @NonNull String resourceUrl) {

        Bundle b = new Bundle();
        b.putString("request_url", requestUrl);
        b.putString("cache_url", resourceUrl);

        EventManager.getInstance().publish(context, "com.belbelix.sdk.vast.action.media.load.complete", b);
    }

    @Override
    public void onReceive(Context context, String action, Bundle data) {

        // An event with no action or no bundle is logged and dropped.
        if (action == null || data == null) {
            VASTLog.d("VastMediaLoadingEventSubscriber received empty message");
            return;
        }
        switch (action) {
            case "com.belbelix.sdk.vast.action.media.load.complete":
                if (listener != null) {
                    final String requestUrl = data.getString("request_url");
                    // this.requestUrl is non-null, so a bundle without request_url simply fails
                    // the match.
                    if (this.requestUrl.equals(requestUrl)) {
                        final String cacheUrl = data.getString("cache_url");
                        VASTLog.d("Vast media cached. Cache Url: " + cacheUrl);

                        // A complete event that has no cache_url goes to onError with the message
                        // "cache url is null" instead of to onLoaded.
                        if (cacheUrl == null) {
                            VASTLog.d("Vast media cache url is null. Request Url: " + requestUrl);
                            listener.onError(requestUrl, "cache url is null");
                        } else {
                            listener.onLoaded(requestUrl, cacheUrl);
                        }
                    }
                }
                break;

            case "com.belbelix.sdk.vast.action.media.load.error":
                if (listener != null) {
                    final String requestUrl = data.getString("request_url");
                    if (this.requestUrl.equals(requestUrl)) {

                        final String errorMessage =
                                data.getString("error_message");
                        VASTLog.d("Vast media failed to cache. Request Url: " + requestUrl);

                        this.listener.onError(requestUrl, errorMessage);
                    }
                }
                break;
            default:
                VASTLog.d("VastMediaLoadingEventSubscriber Unknown action [" + action + "]");
        }
    }

    /**
     * The listener can be set or cleared at any time. It is checked on each event, so events that
     * arrive while it is null are not forwarded.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }
}
