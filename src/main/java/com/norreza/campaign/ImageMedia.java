/*
 * Shows a still-image ad that Picasso loads into the media container's image view. loadMedia loads
 * the thumbnail path, not the media path, through a long-lived Target. On success, the target
 * makes the view visible, shows the bitmap, and tells the listener the media and thumbnail are
 * ready. An empty path, a thrown exception or a failed bitmap goes to handleLoadFailure. Zooming
 * hides or shows the image view.
 */
package com.norreza.campaign;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.crashlytics.android.Crashlytics;
import com.norreza.R;
import com.norreza.data.entities.MediaInfo;
import com.norreza.interfaces.CampaignListener;
import com.norreza.ui.activities.BaseActivity2;
import com.norreza.utils.StringUtility;

/**
 * Media for the simple image ad format.
 */
public class ImageMedia extends BaseActivity2 {


    /**
     * Found in bindViews, which must run before a load completes or a zoom callback runs.
     */
    private ImageView imageView;

    public ImageMedia(CampaignListener listener) {
        super(listener);
    }

    @Override
    public void loadMedia(MediaInfo mediaInfo) {
        super.loadMedia(mediaInfo);
        try {
            // The image is read from the thumbnail path; a null or empty value is a load failure.
            String url = mediaInfo.getThumbnailPath();
            if (!StringUtility.isNullOrEmptyString(url)) {
                Picasso.with(getActivity()).load(url).into(picassoTarget);
            } else {
                Crashlytics.log(Log.WARN, TAG, "Media File path is null or empty");
                handleLoadFailure();
            }
        } catch (Exception e) {
            Crashlytics.log(Log.WARN, TAG, "Picasso Loading Exception" + e.getMessage());
            Crashlytics.logException(e);
            handleLoadFailure();
        }
    }

    private static final String TAG = "ImageMedia";


    /**
     * Picasso keeps only a weak reference to a Target, so keeping it in a field stops it from
     * being collected before a callback arrives.
     */
    private Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Crashlytics.log(Log.INFO, TAG, "TAG onBitmapLoaded ");
            // The view is made visible only on success, since bindViews does not change its
            // visibility.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            showDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
            listener.onMediaPrepared();
            listener.onThumbnailReady();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Crashlytics.log(Log.WARN, TAG, "Bitmap Failed ");
            // A failed download goes through the same failure handling as a missing path.
            handleLoadFailure();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Crashlytics.log(Log.INFO, TAG, "Bitmap Prepared");
        }
    };

    @Override
    protected void onZoomOut() {
        Crashlytics.log(Log.INFO, TAG, "TAG zoomOutMedia ");
        imageView.setVisibility(View.GONE);
    }

    @Override
    protected void onZoomIn() {
        Crashlytics.log(Log.INFO, TAG, "TAG zoomInMedia ");
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViews(Bundle parameter) {
        Crashlytics.log(Log.INFO, TAG, "TAG loadControls ");
        imageView = listener.getMediaContainer().findViewById(R.id.media_image_view);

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
