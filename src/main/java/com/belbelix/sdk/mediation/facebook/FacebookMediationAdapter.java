package com.belbelix.sdk.mediation.facebook;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.mediation.MediationLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.Collections;

/**
 * Base of the Facebook Audience Network adapters: turns the network's ad events into mediation
 * listener calls. Subclasses load their kind of ad and report it loaded.
 */
public abstract class FacebookMediationAdapter<L extends MediationListener> implements MediationAdapter, AdListener {

    protected final Args args;
    protected final L mediationListener;
    protected final MediationLogger mediationLogger;
    /**
     * Set by invalidateAd and never cleared; once true, the network's callbacks are ignored.
     */
    protected boolean isDestroyed;

    protected FacebookMediationAdapter(Args args, L mediationListener, MediationLogger mediationLogger) {
        this.args = args;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
    }

    @Override
    public void loadAd() {
        // Only tells the listener loading began; the subclass makes the actual request.
        mediationListener.onStartLoad();
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
    }

    @Override
    public void interruptLoadAd() {
        // A second interrupt, or one after invalidation, reports nothing.
        if (isDestroyed) {
            return;
        }
        // Invalidated before the failure is reported, so a late onError from Facebook cannot
        // report a second failure.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onActivityPaused() {
        // nothing to pause
    }

    @Override
    public void onActivityResumed() {
        // nothing to resume
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (isDestroyed) {
            return;
        }
        mediationLogger.error("[Facebook] " + adError.getErrorCode() + ": " + adError.getErrorMessage());
        // Only Facebook's no-fill code maps to NO_FILL; every other error code is ERROR.
        mediationListener.onFailedToLoad(adError.getErrorCode() == AdError.NO_FILL.getErrorCode()
                ? AdapterStatus.NO_FILL : AdapterStatus.ERROR);
    }

    /**
     * Facebook tracks its clicks itself: no urls to call.
     */
    @Override
    public void onAdClicked(Ad ad) {
        if (isDestroyed) {
            return;
        }
        // Empty lists: there are no click or impression urls to call.
        mediationListener.onBannerClicked(Collections.<String>emptyList(), Collections.<String>emptyList());
    }
}
