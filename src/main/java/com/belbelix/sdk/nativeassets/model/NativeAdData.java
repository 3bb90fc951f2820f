package com.belbelix.sdk.nativeassets.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belbelix.sdk.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native ad as the ad server serves it: its assets and where a click leads.
 */
public class NativeAdData {

    public final AdData adData;

    public final String destinationUrl;

    public NativeAdData(AdData adData, String destinationUrl) {
        this.adData = adData;
        this.destinationUrl = destinationUrl;
    }

    /**
     * Reads {"adData": {"title", "text", "callToAction", "icon": {"url", "width", "height"}, "image": {..},
     * "starRating": {"scale", "value"}, "adChoice": {"icon": {..}, "clickUrl"}, "vastTag": {"xml"}},
     * "destinationUrl"}. The title and the destination url are required.
     */
    public static NativeAdData parse(JSONObject json) throws JSONException {
        // Missing "adData", "title" or "destinationUrl" throws JSONException. So do "starRating"
        // without "value", "adChoice" without "icon", and "vastTag" without "xml". Other fields
        // default to null.
        final JSONObject ad = json.getJSONObject("adData");
        final AdData.Builder builder = new AdData.Builder()
                .setTitle(ad.getString("title"))
                .setText(ad.optString("text", null))
                .setCallToAction(ad.optString("callToAction", null));
        // Images stay builders until AdData is built. The JSON gives no drawable, so drawable
        // starts null.
        builder.icon = parseImage(ad.optJSONObject("icon"));
        builder.image = parseImage(ad.optJSONObject("image"));
        final JSONObject rating = ad.optJSONObject("starRating");
        if (rating != null) {
            // A rating without "scale" counts out of 5, e.g. {"value": 4.5} is 4.5 of 5.
            builder.starRating = new AdData.Rating.Builder()
                    .setScale(rating.optDouble("scale", 5))
                    .setValue(rating.getDouble("value"));
        }
        final JSONObject adChoice = ad.optJSONObject("adChoice");
        if (adChoice != null) {
            // AdChoice holds a built Image, so its icon is built now. getJSONObject makes the icon
            // required, so parseImage never returns null here.
            builder.adChoice = new AdData.AdChoice(parseImage(adChoice.getJSONObject("icon")).build(),
                    adChoice.optString("clickUrl", null));
        }
        final JSONObject vastTag = ad.optJSONObject("vastTag");
        if (vastTag != null) {
            builder.vastTag = new AdData.Vast(vastTag.getString("xml"));
        }
        return new NativeAdData(builder.build(), json.getString("destinationUrl"));
    }

    /**
     * Opens the ad's destination in the app that handles its url.
     */
    public void openDestinationUrl(Context context) {
        openUrl(context, destinationUrl);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. With no app for the
     * url, the click is only logged, not thrown.
     */
    public static void openUrl(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("No app to open " + url);
        }
    }

    /**
     * Changes a builder and hands it back.
     */
    public interface Setter<T> {
        /**
         * Receives the current builder, or a new one if there is none, and returns the one to
         * keep. Returning null removes that asset.
         */
        T set(T t);
    }

    /**
     * The assets shown in a native ad view.
     */
    public static class AdData {

        public final String title;
        public final String text;
        public final String callToAction;
        public final Image icon;
        public final Image image;
        public final Rating starRating;
        public final AdChoice adChoice;
        public final Vast vastTag;

        /**
         * Nested builders are built here, so each AdData gets its own Image and Rating objects.
         * AdChoice and Vast are taken as they are.
         */
        private AdData(Builder b) {
            title = b.title;
            text = b.text;
            callToAction = b.callToAction;
            icon = b.icon == null ? null : b.icon.build();
            image = b.image == null ? null : b.image.build();
            starRating = b.starRating == null ? null : b.starRating.build();
            adChoice = b.adChoice;
            vastTag = b.vastTag;
        }

        /**
         * Copies this ad back into builders, so one field can be changed (e.g. an icon drawable)
         * to make a new AdData without changing this one.
         */
        public Builder newBuilder() {
            final Builder b = new Builder().setTitle(title).setText(text).setCallToAction(callToAction);
            b.icon = icon == null ? null : icon.newBuilder();
            b.image = image == null ? null : image.newBuilder();
            b.starRating = starRating == null ? null
                    : new Rating.Builder().setScale(starRating.scale).setValue(starRating.value);
            b.adChoice = adChoice;
            b.vastTag = vastTag;
            return b;
        }

        public static class Builder {

            private String title;
            private String text;
            private String callToAction;
            private Image.Builder icon;
            private Image.Builder image;
            private Rating.Builder starRating;
            private AdChoice adChoice;
            private Vast vastTag;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setText(String text) {
                this.text = text;
                return this;
            }

            public Builder setCallToAction(String callToAction) {
                this.callToAction = callToAction;
                return this;
            }

            public Builder setIcon(Setter<Image.Builder> setter) {
                // Starts from an empty Image.Builder the first time, so setIcon(b -> b.setUrl(u))
                // works whether or not an icon exists.
                icon = setter.set(icon == null ? new Image.Builder() : icon);
                return this;
            }

            public Builder setImage(Setter<Image.Builder> setter) {
                image = setter.set(image == null ? new Image.Builder() : image);
                return this;
            }

            public Builder setStarRating(Setter<Rating.Builder> setter) {
                starRating = setter.set(starRating == null ? new Rating.Builder() : starRating);
                return this;
            }

            public Builder setAdChoice(AdChoice adChoice) {
                this.adChoice = adChoice;
                return this;
            }

            public AdData build() {
                return new AdData(this);
            }
        }

        /**
         * An image asset: its url and, once loaded, its drawable.
         */
        public static class Image {

            public final String url;
            public final Drawable drawable;
            /**
             * Null when the JSON lacked width or height.
             */
            public final Size sizePixels;

            private Image(String url, Drawable drawable, Size sizePixels) {
                this.url = url;
                this.drawable = drawable;
                this.sizePixels = sizePixels;
            }

            public Builder newBuilder() {
                // The Drawable object is shared with the copy, not duplicated.
                return new Builder().setUrl(url).setDrawable(drawable).setSizePixels(sizePixels);
            }

            public static class Builder {

                private String url;
                private Drawable drawable;
                private Size sizePixels;

                public Builder setUrl(String url) {
                    this.url = url;
                    return this;
                }

                public Builder setDrawable(Drawable drawable) {
                    this.drawable = drawable;
                    return this;
                }

                public Builder setSizePixels(Size sizePixels) {
                    this.sizePixels = sizePixels;
                    return this;
                }

                public Image build() {
                    return new Image(url, drawable, sizePixels);
                }
            }
        }

        public static class Size {

            public final int width;
            public final int height;

            public Size(int width, int height) {
                this.width = width;
                this.height = height;
            }
        }

        /**
         * A star rating: value stars of scale.
         */
        public static class Rating {

            public final double scale;
            public final double value;

            private Rating(double scale, double value) {
                this.scale = scale;
                this.value = value;
            }

            public static class Builder {

                /**
                 * Both stay 0 until set, so a rating made from setStarRating alone is 0 of 0.
                 */
                private double scale;
                private double value;

                public Builder setScale(double scale) {
                    this.scale = scale;
                    return this;
                }

                public Builder setValue(double value) {
                    this.value = value;
                    return this;
                }

                public Rating build() {
                    return new Rating(scale, value);
                }
            }
        }

        /**
         * The "Ad Choices" mark: its icon and the page it opens.
         */
        public static class AdChoice {

            public final Image icon;
            public final String clickUrl;

            public AdChoice(Image icon, String clickUrl) {
                this.icon = icon;
                this.clickUrl = clickUrl;
            }
        }

        public static class Vast {

            public final String xml;

            public Vast(String xml) {
                this.xml = xml;
            }
        }
    }

    /**
     * A null JSON gives a null builder, meaning the asset is absent. A missing "url" leaves url
     * null.
     */
    static AdData.Image.Builder parseImage(JSONObject json) {
        if (json == null) {
            return null;
        }
        final AdData.Image.Builder builder = new AdData.Image.Builder().setUrl(json.optString("url", null));
        // Size is set only when both dimensions are given. A non-numeric width or height reads as
        // 0.
        if (json.has("width") && json.has("height")) {
            builder.setSizePixels(new AdData.Size(json.optInt("width"), json.optInt("height")));
        }
        return builder;
    }
}
