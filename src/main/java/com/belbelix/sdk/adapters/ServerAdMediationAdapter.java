package com.belbelix.sdk.adapters;

import android.content.Context;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.Loader;

import java.io.IOException;

/**
 * Adapter for ads served by the Belbelix ad server: loading fetches the ad from the server, then
 * the adapter made by {@link #initBelbelixAdapter} loads and shows it.
 */
public abstract class ServerAdMediationAdapter implements MediationAdapter, Loader.Callback {

    protected final Context context;
    protected final MediationListener mediationListener;
    protected MediationAdapter adapter;
    /**
     * Set only by invalidateAd and never cleared; once true, loading and the loader's callbacks do
     * nothing.
     */
    protected boolean isDestroyed;

    private final GetServerAdCommand getServerAdCommand;
    private final GetAdLoadable getAdLoadable;
    private final Loader loader = new Loader("Belbelix_Loader_GetAd");
    private ShowAdCommand showAdCommand;

    protected ServerAdMediationAdapter(Context context, GetServerAdCommand getServerAdCommand,
                                       GetAdLoadable getAdLoadable, MediationListener mediationListener) {
        this.context = context;
        this.getServerAdCommand = getServerAdCommand;
        this.getAdLoadable = getAdLoadable;
        this.mediationListener = mediationListener;
    }

    /**
     * Creates the adapter that loads and shows the served ad.
     */
    protected abstract MediationAdapter initBelbelixAdapter(ShowAdCommand showAdCommand)
            throws InvalidConfigurationException;

    /**
     * @return the server's answer, once loaded
     */
    public ShowAdCommand getShowAdCommand() {
        return showAdCommand;
    }

    @Override
    public void loadAd() {
        // An invalidated adapter never starts a new server request.
        if (isDestroyed) {
            return;
        }
        loader.startLoading(getAdLoadable, this);
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        // The loader can finish after invalidateAd, so a late result is dropped and the listener
        // hears nothing.
        if (isDestroyed) {
            return;
        }
        // A null result means the server had no ad, which is reported as NO_FILL; showAdCommand
        // then stays null.
        showAdCommand = getAdLoadable.getResult();
        if (showAdCommand == null) {
            Logger.warn("No ad for " + getServerAdCommand);
            mediationListener.onFailedToLoad(AdapterStatus.NO_FILL);
            return;
        }
        // On a bad configuration adapter stays null, so the lifecycle calls below skip it.
        try {
            adapter = initBelbelixAdapter(showAdCommand);
        } catch (InvalidConfigurationException e) {
            Logger.error(e.getMessage(), e);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        adapter.loadAd();
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
        // interrupted or invalidated: the listener was told there
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException error) {
        if (isDestroyed) {
            return;
        }
        Logger.error("Failed to get an ad for " + getServerAdCommand, error);
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onActivityPaused() {
        // Null until the server answered and the inner adapter was built.
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @Override
    public void onActivityDestroyed() {
        // A destroyed activity ends this ad for good, as invalidateAd does.
        invalidateAd();
    }

    @Override
    public void interruptLoadAd() {
        // Already invalidated: nothing to interrupt and no second failure to report.
        if (isDestroyed) {
            return;
        }
        // While the server request is still running there is no inner adapter, so the failure is
        // reported here.
        if (adapter != null) {
            adapter.interruptLoadAd();
        } else {
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
        // Invalidated last, so results that arrive after the interrupt are ignored.
        invalidateAd();
    }

    @Override
    public void invalidateAd() {
        // Set before the loader is released, so any loader callback from here on is ignored.
        isDestroyed = true;
        loader.release();
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }
}
