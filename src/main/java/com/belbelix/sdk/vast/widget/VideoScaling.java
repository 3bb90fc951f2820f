package com.belbelix.sdk.vast.widget;

import android.graphics.Matrix;

/**
 * How a video is fitted into its view.
 */
class VideoScaling {

    enum ScaleType {
        /** The whole video is shown, letterboxed if needed. */
        FIT_CENTER,
        /** The video fills the view, cropped if needed. */
        CENTER_CROP
    }

    /**
     * A TextureView stretches its content to the view size; this matrix undoes the stretch and
     * scales the video as the type says, around the view centre.
     */
    static Matrix getMatrix(int viewWidth, int viewHeight, int videoWidth, int videoHeight, ScaleType scaleType) {
        final Matrix matrix = new Matrix();
        // A size of zero or below returns the identity matrix. This also keeps the divisions below
        // from dividing by zero.
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return matrix;
        }
        final float sx = (float) viewWidth / videoWidth;
        final float sy = (float) viewHeight / videoHeight;
        // CENTER_CROP takes the larger factor, so the video covers the view. FIT_CENTER takes the
        // smaller one, so the whole video fits.
        final float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        // The stretch has already applied sx and sy, so dividing by them leaves the chosen scale
        // on both axes. For example, a 1000x500 view with 640x480 video under FIT_CENTER gives
        // scale 1.0417 and an x factor of 0.667, so the video is 667 px wide and centred.
        matrix.setScale(scale / sx, scale / sy, viewWidth / 2f, viewHeight / 2f);
        return matrix;
    }
}
