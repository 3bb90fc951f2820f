// Stand-in for Google IMA SDK v3's AdsManager: init() reports LOADED; start() plays the one ad of
// the tag through CONTENT_PAUSE_REQUESTED, STARTED, COMPLETED, CONTENT_RESUME_REQUESTED and
// ALL_ADS_COMPLETED, one event per main-thread turn, held while paused.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*;

public class AdsManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final ArrayDeque<AdEvent.AdEventType> pending = new ArrayDeque<>();
    private final String adTagUrl;
    private boolean paused;
    private boolean destroyed;

    AdsManager(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        queue(LOADED);
    }

    /**
     * The tag is never fetched, so every tag plays this same single ad, unlike the IMA SDK.
     */
    public void start() {
        queue(CONTENT_PAUSE_REQUESTED, STARTED, COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED);
    }

    public void pause() {
        if (!paused && !pending.isEmpty()) {
            paused = true;
            dispatch(PAUSED);
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            dispatch(RESUMED);
            handler.post(this::next);
        }
    }

    public void destroy() {
        destroyed = true;
        pending.clear();
    }

    private void queue(AdEvent.AdEventType... types) {
        boolean idle = pending.isEmpty();
        pending.addAll(Arrays.asList(types));
        if (idle) {
            handler.post(this::next);
        }
    }

    private void next() {
        if (destroyed || paused || pending.isEmpty()) {
            return;
        }
        dispatch(pending.poll());
        if (!pending.isEmpty()) {
            handler.post(this::next);
        }
    }

    private void dispatch(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
