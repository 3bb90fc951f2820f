/*
 * Shows an animated GIF ad loaded with Glide into the media container's image view. loadMedia
 * clears any earlier request and loads the media path. On success it shows the drawable and tells
 * the listener the media and thumbnail are ready, and every failure path goes to
 * handleLoadFailure. Zooming hides or shows the image view, and restartAnimation plays the GIF
 * again from its first frame.
 */
package com.norreza.campaign;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.ui.activities.BaseActivity2;
import com.norreza.utils.StringUtility;

public class GifMedia extends BaseActivity2 {


    /**
     * Found in bindViews, which must run before loadMedia, the zoom callbacks or restartAnimation
     * use it.
     */
    private ImageView imageView;

    public GifMedia(CampaignListener listener) {
        super(listener);
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo) {
        super.loadMedia(mediaInfo);
        try {
            String url = mediaInfo.getMediaPath();
            if (!StringUtility.isNullOrEmptyString(url)) {
                // Clearing first cancels any earlier request on this view, so a late result cannot
                // replace the new GIF.
                Glide.with(getActivity()).clear(imageView);
                Glide.with(getActivity()).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Glide may report a failure without an exception, so the message is
                        // logged only when one is present.
                        if (exception != null)
                            Crashlytics.log(Log.INFO, "GifMedia", "GIF onException " + exception.getMessage());
                        handleLoadFailure();
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Crashlytics.log(Log.INFO, "GifMedia", "onResourceReady ");
                        // Because true is returned below, Glide does not set the resource itself,
                        // so the drawable is set on the view here.
                        imageView.setImageDrawable(resource);
                        showDrawable(resource);
                        listener.onMediaPrepared();
                        listener.onThumbnailReady();
                        return true;
                    }
                }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(imageView);
            } else {
                // A null or empty media path counts as a failed load.
                handleLoadFailure();
            }
        } catch (Exception e) {
            Crashlytics.log(Log.WARN, "GifMedia", "GIF Loading Exception" + e.getMessage());
            Crashlytics.logException(e);
            handleLoadFailure();
        }
    }

    @Override
    protected void onZoomOut() {
        imageView.setVisibility(View.GONE);
    }

    @Override
    protected void onZoomIn() {
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViews(Bundle parameter) {
        imageView = listener.getMediaContainer().findViewById(R.id.media_image_view);
        // Made visible at bind time, before any GIF has loaded.
        imageView.setVisibility(View.VISIBLE);

    }

    /**
     * Stops a running animation before restarting the drawable from its first frame, so the animation starts over.
     * The cast assumes the view holds a drawable of that GIF type.
     */
    @Override
    public void restartAnimation() {
        GifDrawable drawable = (GifDrawable) this.imageView.getDrawable();
        if (drawable != null) {
            Crashlytics.log(Log.INFO, "GifMedia", "restartAnimation");
            if (drawable.isRunning()) {
                drawable.stop();
            }

            drawable.startFromFirstFrame();
        }
    }

    @Override
    public boolean allowsZoom() {
        return true;
    }

    @Override
    public boolean allowsRotation() {
        return true;
    }
}
