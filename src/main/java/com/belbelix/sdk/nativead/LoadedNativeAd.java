package com.belbelix.sdk.nativead;

import android.content.Context;
import android.util.Printer;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.json2view.DynamicLayoutTemplate;
import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.adapter.ServerNativeAdAdapter;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.VideoAdapter;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.vast.util.TrackingSender;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A native ad of an ad unit: loads it through the ad unit's waterfall of mediation adapters (the
 * Belbelix ad server's own adapter by default), tracks its impression and clicks, and renders it
 * into ad views.
 */
public class LoadedNativeAd implements NativeAd, NativeMediationListener, Dumpable {

    private static final String BELBELIX = "belbelix";

    public final String id = UUID.randomUUID().toString();

    /** Whether a stream ad source holds this ad. */
    public boolean inStream;

    /** The adapter's unique id (1..9), so views of one ad network share a view type. */
    public int viewType;

    /** viewType - 1, for adapters whose view types start at 0. */
    public int viewTypeOffset;

    public NativeMediationAdapter adapter;

    private final Context context;
    private final String adUnitId;
    private final NativeAdView.Builder adViewBuilder;
    private final NativeAdView.Attributes adViewAttributes;
    private final VisibilityChecker visibilityChecker;
    private final VideoAdapter.ResourceCheckListener resourceCheckListener;
    private final NativeAdConfig nativeAdConfig;
    private final boolean dynamicTemplate;

    private final MediationLogger logger = new MediationLogger();
    private List<AdUnitStorage.Network> waterfall;
    private int nextNetwork;
    private NativeAdCallback callback;
    private boolean loading;
    private boolean ready;
    private boolean impressionTracked;

    public LoadedNativeAd(Context context,
                          String adUnitId,
                          NativeAdView.Builder adViewBuilder,
                          NativeAdView.Attributes adViewAttributes,
                          VisibilityChecker visibilityChecker,
                          VideoAdapter.ResourceCheckListener resourceCheckListener,
                          NativeAdConfig nativeAdConfig,
                          boolean dynamicTemplate) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adViewBuilder = adViewBuilder;
        this.adViewAttributes = adViewAttributes;
        this.visibilityChecker = visibilityChecker;
        this.resourceCheckListener = resourceCheckListener;
        this.nativeAdConfig = nativeAdConfig;
        this.dynamicTemplate = dynamicTemplate;
    }

    /**
     * Starts loading a new ad, dropping the one held. Does nothing while a load is in progress.
     * The ad unit's networks are tried in the order its handshake gave, the Belbelix server's own
     * ads when it gave none.
     */
    public void loadMediation() {
        if (loading) {
            return;
        }
        loading = true;
        ready = false;
        impressionTracked = false;
        waterfall = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE).getNetworks();
        if (waterfall.isEmpty()) {
            waterfall = Collections.singletonList(new AdUnitStorage.Network(BELBELIX, null));
        }
        nextNetwork = 0;
        if (!loadNextNetwork()) {
            onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    /**
     * @return false if no network is left to try
     */
    private boolean loadNextNetwork() {
        if (adapter != null) {
            adapter.invalidateAd();
            adapter = null;
        }
        while (nextNetwork < waterfall.size()) {
            final AdUnitStorage.Network network = waterfall.get(nextNetwork++);
            try {
                adapter = BELBELIX.equals(network.name) ? createServerAdapter() : NativeMediationAdapterRegistry.build(
                        network.name, context, new AdRequestData(adUnitId, network.params), true, this,
                        logger, nativeAdConfig);
            } catch (InvalidConfigurationException e) {
                logger.error(e.getMessage());
                continue;
            }
            viewType = adapter.getUniqueId();
            viewTypeOffset = viewType - 1;
            adapter.loadAd();
            return true;
        }
        return false;
    }

    private NativeMediationAdapter createServerAdapter() {
        final NativeExpressAdSize size = nativeAdConfig == null ? null : nativeAdConfig.size;
        final GetServerAdCommand command = new GetServerAdCommand(adUnitId, AdType.NATIVE,
                NativeMediationAdapterRegistry.getAvailableAdapters(),
                size == null ? null : size.width, size == null ? null : size.height);
        return new ServerNativeAdAdapter(context, command, true,
                new GetAdLoadable(command, new HttpClient()), resourceCheckListener, this, logger);
    }

    public boolean isReady() {
        return ready && adapter != null;
    }

    public void onActivityDestroyed() {
        if (adapter != null) {
            adapter.onActivityDestroyed();
        }
        loading = false;
        ready = false;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void setCallback(NativeAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public NativeAdCallback getCallback() {
        return callback;
    }

    @Override
    public void renderAdView(NativeAdView adView) {
        if (!isReady() || adView == null) {
            return;
        }
        if (adView instanceof DynamicNativeAdView && adView.getChildCount() == 0) {
            final DynamicLayoutTemplate template = adapter instanceof ServerAdMediationAdapter
                    ? ((ServerAdMediationAdapter) adapter).getShowAdCommand().getTemplate() : null;
            if (template != null) {
                ((DynamicNativeAdView) adView).inflate(adView.getContext(), template);
            }
        }
        if (adViewAttributes != null) {
            adView.setAttributes(adViewAttributes);
        }
        if (adView instanceof FullscreenNativeAdView) {
            ((FullscreenNativeAdView) adView).setCloseBtnListener(v -> adapter.onClose());
        }
        adView.adId = id;
        adapter.renderAdView(adView, visibilityChecker, null);
    }

    @Override
    public NativeAdView renderAdView() {
        if (!isReady()) {
            return null;
        }
        final NativeAdView.Builder builder = adViewBuilder != null ? adViewBuilder
                : dynamicTemplate ? DynamicNativeAdView.BUILDER : FeedNativeAdView.BUILDER;
        final NativeAdView adView = builder.createAdView(context, null);
        renderAdView(adView);
        return adView;
    }

    @Override
    public NativeAdView.Builder getAdViewBuilder() {
        return adViewBuilder;
    }

    @Override
    public NativeAdView.Attributes getAdViewAttributes() {
        return adViewAttributes;
    }

    @Override
    public void destroy() {
        onActivityDestroyed();
        adapter = null;
        callback = null;
    }

    // NativeMediationListener

    @Override
    public void onStartLoad() {
        // loading was set by loadMediation
    }

    @Override
    public void onBannerLoaded() {
        loading = false;
        ready = true;
        if (callback != null) {
            callback.onAdLoaded(this);
        }
    }

    /**
     * A network that fails hands over to the next one; the callback hears the last one's status.
     */
    @Override
    public void onFailedToLoad(AdapterStatus status) {
        if (loading && loadNextNetwork()) {
            return;
        }
        loading = false;
        ready = false;
        if (callback != null) {
            callback.onAdFailed(this, ResponseStatus.of(status));
        }
    }

    @Override
    public void onBannerShow() {
        impressionTracked = true;
    }

    /**
     * The impression is tracked once per loaded ad, however often its views show.
     */
    @Override
    public void onBannerShow(List<String> impressionUrls) {
        if (!impressionTracked) {
            impressionTracked = true;
            TrackingSender.send(impressionUrls);
        }
    }

    /**
     * A click on an ad whose impression wasn't tracked yet tracks it first.
     */
    @Override
    public void onBannerClicked(List<String> clickUrls, List<String> impressionUrls) {
        onBannerShow(impressionUrls);
        TrackingSender.send(clickUrls);
        if (callback != null) {
            callback.onAdClicked(this);
        }
    }

    @Override
    public void onBannerClose() {
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }

    @Override
    public void onVideoComplete() {
        if (callback != null) {
            callback.onAdCompleted(this);
        }
    }

    @Override
    public void dump(Printer printer, String prefix) {
        printer.println(prefix + "LoadedNativeAd (id:" + id + "; adUnitId:" + adUnitId
                + "; ready:" + ready + "; loading:" + loading + ") {"
                + Integer.toHexString(System.identityHashCode(this)) + "}");
        if (adapter instanceof Dumpable) {
            ((Dumpable) adapter).dump(printer, prefix + "  ");
        }
    }
}
