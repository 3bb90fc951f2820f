/*
 * Builds a NativeAdAdapter from the ad command it receives and forwards native rendering and video
 * calls to it. The adapter, isDestroyed, context and mediationListener members come from
 * ServerAdMediationAdapter. Every forwarding method checks adapter for null and casts it to
 * NativeAdAdapter, so calls made before an inner adapter exists do nothing or return false. Video
 * permission, the close callback and the unique id are answered here without the inner adapter.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.VideoAdapter;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * Server-side adapter that delegates to a {@link NativeAdAdapter}.
 */
public class ServerNativeAdAdapter
        extends ServerAdMediationAdapter implements NativeMediationAdapter, VideoAdapter {

    private final MediationLogger logger;
    private final boolean allowVideo;
    /**
     * May be null; NativeAdAdapter then acts as its own listener, which gives the default
     * load-then-check-video chain.
     */
    private final ResourceCheckListener loadListener;

    public ServerNativeAdAdapter(@NonNull final Context context,
                                 @NonNull final GetServerAdCommand getServerAdCommand,
                                 final boolean allowVideo,
                                 @NonNull final GetAdLoadable getAdLoadable,
                                 @Nullable final ResourceCheckListener loadListener,
                                 @NonNull final NativeMediationListener mediationListener,
                                 @NonNull final MediationLogger logger) {
        super(context, getServerAdCommand, getAdLoadable, mediationListener);
        this.logger = logger;
        this.allowVideo = allowVideo;
        this.loadListener = loadListener;
    }

    /**
     * Defers to createAdapter, which a subclass can override to build the adapter another way; an
     * InvalidConfigurationException for a missing native payload passes straight through.
     */
    @Override
    protected MediationAdapter initBelbelixAdapter(
            @NonNull final ShowAdCommand showAdCommand) throws InvalidConfigurationException {
        return createAdapter(showAdCommand);
    }

    @Override
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @Nullable final VisibilityChecker visibilityChecker,
                             @Nullable final ImpressionOptions impressionOptions) {
        // adapter stays null until initBelbelixAdapter has run, so calls arriving earlier are
        // ignored.
        if (adapter != null) {
            ((NativeAdAdapter) adapter).renderAdView(nativeAdView, visibilityChecker, impressionOptions);
        }
    }

    /**
     * Only detaches views and tracking on the inner adapter; it does not invalidate it.
     */
    @Override
    public void clear() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).clear();
        }
    }

    /**
     * Passes this object's video flag and listener along with the command's payload and callbacks;
     * the mediation listener is cast because NativeAdAdapter needs the native listener type.
     */
    protected NativeAdAdapter createAdapter(@NonNull final ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {
        return new NativeAdAdapter(
                context,
                showAdCommand.getNativeData(),
                showAdCommand.getCallbacks(),
                allowVideo,
                loadListener,
                (NativeMediationListener) mediationListener,
                logger);
    }

    /**
     * The given listener hears a result only when the ad has no VAST XML; with VAST XML, the inner
     * adapter reports to the listener it was built with.
     */
    @Override
    public void checkVideo(@NonNull final ResourceCheckListener loadListener) {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).checkVideo(loadListener);
        }
    }

    /**
     * False before the inner adapter exists, and isVideoAvailable behaves the same way.
     */
    @Override
    public boolean hasVideo() {
        return adapter != null && ((NativeAdAdapter) adapter).hasVideo();
    }

    @Override
    public void notifyBannerLoaded() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).notifyBannerLoaded();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        return adapter != null && ((NativeAdAdapter) adapter).isVideoAvailable();
    }

    @Override
    public void prepareVideo(final boolean videoLoaded) {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).prepareVideo(videoLoaded);
        }
    }

    /**
     * Answered from this object's own flag, so it holds even before the inner adapter is built.
     */
    @Override
    public boolean isVideoAllowed() {
        return allowVideo;
    }

    /**
     * Checks the base class's destroyed flag, not the inner adapter's, and calls the listener
     * directly.
     */
    @Override
    public void onClose() {
        if (isDestroyed) {
            return;
        }
        ((NativeMediationListener) mediationListener).onBannerClose();
    }

    /**
     * Returns the same value as NativeAdAdapter.
     */
    @Override
    public int getUniqueId() {
        return 3;
    }
}
