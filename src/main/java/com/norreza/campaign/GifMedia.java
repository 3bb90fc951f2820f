package com.norreza.campaign;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.a.a.c_2;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.ui.activities.BaseActivity2;
import com.norreza.utils.StringUtility;

/**
 * Media that shows an animated GIF from the media path in the shared image view.
 */
public class GifMedia extends BaseActivity2 {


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
                // Clears any earlier request on the view before starting a new load, so an old
                // image cannot overwrite this one.
                c_2.a(getActivity()).a(imageView);
                c_2.a(getActivity()).a(url).a(new com.a.a.g.c<Drawable>() {
                    @Override
                    public boolean a(com.a.a.c.b.o exception, Object model, com.a.a.g.a.h<Drawable> target, boolean isFirstResource) {
                        if (exception != null)
                            Crashlytics.log(Log.INFO, "GifMedia", "GIF onException " + exception.getMessage());
                        handleLoadFailure();
                        // Returning false lets the loader keep its own failure handling after
                        // handleLoadFailure has run.
                        return false;
                    }

                    @Override
                    public boolean a(Drawable resource, Object model, com.a.a.g.a.h<Drawable> target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
                        Crashlytics.log(Log.INFO, "GifMedia", "onResourceReady ");
                        imageView.setImageDrawable(resource);
                        showDrawable(resource);
                        listener.onMediaPrepared();
                        listener.onThumbnailReady();
                        return true;
                    }
                }).a(new com.a.a.g.d().b(com.a.a.c.b.h.e)).a(imageView);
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
        imageView.setVisibility(View.VISIBLE);

    }

    /**
     * Stops a running animation before calling f on the drawable, so the animation starts over.
     * The cast assumes the view holds a drawable of that GIF type.
     */
    @Override
    public void restartAnimation() {
        com.a.a.c.d.e.c drawable = (com.a.a.c.d.e.c) this.imageView.getDrawable();
        if (drawable != null) {
            Crashlytics.log(Log.INFO, "GifMedia", "restartAnimation");
            if (drawable.isRunning()) {
                drawable.stop();
            }

            drawable.f();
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
