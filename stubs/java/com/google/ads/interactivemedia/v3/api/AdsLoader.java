// Stand-in for Google IMA SDK v3's AdsLoader: a request with an http(s) ad tag gets an ads manager
// for that tag, one without gets an ad error; both reach the listeners on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader(Context context) {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * Nothing is fetched: the result depends only on the tag's scheme, unlike the IMA SDK.
     */
    public void requestAds(AdsRequest request) {
        String scheme = request.getAdTagUrl() == null ? null : Uri.parse(request.getAdTagUrl()).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            AdErrorEvent event = new AdErrorEvent(new AdError("Invalid ad tag url: " + request.getAdTagUrl()));
            handler.post(() -> {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onAdError(event);
                }
            });
            return;
        }
        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.getAdTagUrl()));
        handler.post(() -> {
            for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                listener.onAdsManagerLoaded(event);
            }
        });
    }

    public void contentComplete() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
