/*
 * Renders one native ad's assets into child views that the host layout registers, and reports
 * which of those views take generic clicks. The host binds each slot view by reference or by id,
 * and can style them through XML attributes or an Attributes object. Each renderAdData call first
 * applies that styling, then fills or hides every bound slot from the ad data, and then refills
 * the ad choice and media containers when a widget or media view is passed. The mediaClickable
 * flag set during rendering is read later by getClickableViews. The nested Attributes types read
 * layout attributes once, merge overrides, and restyle the bound views on every render.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.internal.listeners.OpenUrlClickListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * NativeAd view
 */
public class NativeAdView extends FrameLayout implements Dumpable {

    /** Ad Id */
    public String adId;
    /**
     * Styling applied at the start of every render. It stays null after the context-only
     * constructor until setAttributes supplies one.
     */
    @Nullable
    private Attributes attributes;
    /**
     * Set by each renderAdData call. getClickableViews adds the media container only while this is
     * true.
     */
    private boolean mediaClickable;

    /**
     * No slot view is bound automatically: each one stays null until one of its setters binds it,
     * and every render step skips a null slot.
     */
    @Nullable
    private ImageView iconView;
    @Nullable
    private ImageView coverImageView;
    @Nullable
    private TextView textView;
    @Nullable
    private TextView titleView;
    @Nullable
    private TextView callToActionView;
    @Nullable
    private ImageView adChoiceIconView;
    @Nullable
    private RatingBar starRatingView;
    /**
     * Host for an ad-network ad choice widget. It is emptied and hidden on each render and
     * refilled only when a widget is passed.
     */
    @Nullable
    private ViewGroup adChoiceContainerView;
    /**
     * Host for full media. It is emptied and hidden on each render and refilled only when
     * MediaParams are passed, in which case the cover image is hidden.
     */
    @Nullable
    private ViewGroup mediaContainerView;
    @Nullable
    private TextView adAttributionView;


    /**
     * Factory callback that produces a NativeAdView for a given context and parent view group.
     */
    public interface Builder {

        NativeAdView createAdView(Context context, ViewGroup parent);
    }

    /**
     * Container class for full-media (either video or whole screenshot) view and
     * any additional flags/options for NativeAd media.
     */
    public static class MediaParams {

        /**
         * The media view that renderAdData adds as the only child of the media container.
         */
        final View view;
        /**
         * Copied into mediaClickable during rendering, which decides whether getClickableViews
         * returns the media container.
         */
        final boolean clickable;

        /**
         * Private, so instances come only from Builder.build, which never creates one without a
         * view.
         */
        private MediaParams(View view, boolean clickable) {
            this.view = view;
            this.clickable = clickable;
        }

        /**
         * Both fields start at their defaults (no view, not clickable), so calling build with no
         * setters returns null.
         */
        public static class Builder {

            View mediaView;
            boolean clickable;

            /**
             * If {@code true}, then user will be able to click on the media part.
             *
             * @param clickable if media part should be clickable or not.
             * @return same builder object
             */
            public Builder setClickable(boolean clickable) {
                this.clickable = clickable;
                return this;
            }

            /**
             * View with media (could be video or image). Ad will work even if no view specified
             * but {@code null} means that there shouldn't be any media on the ad's screen.
             *
             * Method must be called before {@link #build()}.
             *
             * @param mediaView any android view with media.
             * @return same builder object
             */
            public Builder setMediaView(View mediaView) {
                this.mediaView = mediaView;
                return this;
            }

            /**
             * Creates new MediaParams instance. If media view is not set -> returns {@code null}.
             *
             * @return new MediaParams instance or {@code null}
             */
            @Nullable
            public MediaParams build() {
                // A missing view yields no MediaParams at all. renderAdData treats that as no
                // media: it hides the media container and leaves the cover image as the visual.
                if (mediaView == null) {
                    return null;
                }
                return new MediaParams(mediaView, clickable);
            }
        }
    }

    /**
     * Leaves attributes null, so rendering applies no styling until setAttributes is called.
     */
    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * Reads the NativeAdView styleable attributes from the layout. An Attributes object is built
     * even when the layout sets none of them; its slot values are then left null.
     */
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attributes = new Attributes(context, attrs);
    }

    /**
     * Same as the two-argument constructor. The default style attribute goes to the super class
     * but is not used in the Attributes lookup.
     */
    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attributes = new Attributes(context, attrs);
    }

    /**
     * Renders the image to ImageView
     *
     * This method also hides view if needed so as to display only images.
     *
     * @param view to display image
     * @param image to display. Could be null
     */
    protected static void renderImageView(ImageView view,
            NativeAdData.AdData.Image image) {
        // Null views are ignored, so callers can render into layouts that omit this slot.
        if (view != null) {
            if (image != null) {
                view.setVisibility(VISIBLE);
                // Size hints are optional. When present they cap the view at the image's pixel
                // size; otherwise maximums set earlier remain.
                if (image.sizePixels != null) {
                    view.setMaxWidth(image.sizePixels.width);
                    view.setMaxHeight(image.sizePixels.height);
                }
                view.setImageDrawable(image.drawable);
            } else {
                // Clearing the drawable before hiding drops the previous ad's image from the view
                // when the new ad has none.
                view.setImageDrawable(null);
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Renders the text to TextView
     *
     * This method also hides view if the text is null or empty.
     *
     * @param view the TextView to display text
     * @param text the String text
     */
    protected static void renderTextView(TextView view, CharSequence text) {
        // The text is set even when empty, so a hidden view never keeps a previous ad's text.
        if (view != null) {
            view.setText(text);
            // TextUtils.isEmpty treats null and a zero-length string alike, so both hide the view.
            view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    /**
     * Configures the bar as a display-only indicator with a 0.1 step, then sizes it from the
     * rating. A scale of 5.0 and a value of 4.3 give five stars with 4.3 filled. The int cast
     * truncates a fractional scale, so 4.5 gives four stars.
     */
    public static void renderRatingBarView(RatingBar bar, NativeAdData.AdData.Rating rating) {
        if (bar != null) {
            bar.setStepSize(0.1f);
            bar.setIsIndicator(true);
            if (rating != null) {
                bar.setNumStars((int) rating.scale);
                bar.setRating((float) rating.value);
                bar.setVisibility(VISIBLE);
            } else {
                // With no rating only visibility changes; the star count and rating from the
                // previous ad stay on the hidden bar.
                bar.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns the current {@link Attributes} values of the native ad view.
     *
     * @return NativeAdView {@link Attributes}.
     */
    @Nullable
    public Attributes getAttributes() {
        // Returns the live object, not a copy, so edits made to it affect later renders.
        return attributes;
    }

    /**
     * Sets the new {@link Attributes} values to the native ad view.
     *
     * @param attributes the new {@link Attributes} values
     */
    public void setAttributes(@Nullable Attributes attributes) {
        // Null is ignored. The first Attributes object is kept by reference. Later ones are merged
        // into it field by field, so values they leave null keep their earlier settings.
        if (attributes != null) {
            if (this.attributes == null) {
                this.attributes = attributes;
            } else {
                this.attributes.setAttributes(attributes);
            }
        }
    }

    /**
     * Returns the {@link ImageView} with the ad icon.
     *
     * @return the ad icon view
     */
    @Nullable
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Set the view that will be used to display the ad icon.
     *
     * @param iconView the {@link ImageView} that will display the ad icon
     */
    public void setIconView(@Nullable ImageView iconView) {
        this.iconView = iconView;
    }

    /**
     * Set the view that will be used to display the ad icon.
     *
     * @param resId the resource identifier
     */
    public void setIconView(@IdRes int resId) {
        // Searches this view's subtree. An id that matches nothing stores null, and an id on a
        // view of another type throws ClassCastException at the cast. Every other id-based setter
        // here behaves the same way.
        this.iconView = (ImageView) findViewById(resId);
    }

    /**
     * Returns the cover image {@link ImageView}.
     *
     * @return the cover image view
     */
    @Nullable
    public ImageView getCoverImageView() {
        return coverImageView;
    }

    /**
     * Set the ad cover image {@link ImageView}.
     *
     * @param coverImageView the {@link ImageView} that will display the cover image
     */
    public void setCoverImageView(@Nullable ImageView coverImageView) {
        this.coverImageView = coverImageView;
    }

    /**
     * Set the view that will be used to display the ad cover image.
     *
     * @param resId the resource identifier
     */
    public void setCoverImageView(@IdRes int resId) {
        this.coverImageView = (ImageView) findViewById(resId);
    }

    /**
     * Returns the {@link ViewGroup} which contains full-media content.
     *
     * @return the media container
     * @see #setMediaContainerView(ViewGroup)
     */
    @Nullable
    public ViewGroup getMediaContainerView() {
        return mediaContainerView;
    }

    /**
     * Set the view that will be used as a container for ad's media.
     *
     * @param mediaContainerView the {@link View} that will display media for ads
     * @see MediaParams
     */
    public void setMediaContainerView(@Nullable ViewGroup mediaContainerView) {
        this.mediaContainerView = mediaContainerView;
    }

    /**
     * Set the view that will be used as a container for ad's media.
     *
     * @param resId the resource identifier
     * @see #setMediaContainerView(ViewGroup)
     */
    public void setMediaContainerView(@IdRes int resId) {
        this.mediaContainerView = (ViewGroup) findViewById(resId);
    }

    /**
     * Returns the {@link TextView} with title.
     *
     * @return the title
     */
    @Nullable
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Binds the title slot. Passing null removes it from rendering and from getClickableViews.
     */
    public void setTitleView(@Nullable TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Set the view that will be used to display the ad's title.
     *
     * @param resId the resource identifier
     */
    public void setTitleView(@IdRes int resId) {
        this.titleView = (TextView) findViewById(resId);
    }

    /**
     * Returns the {@link TextView} with description
     *
     * @return {@link TextView}
     */
    @Nullable
    public TextView getTextView() {
        return textView;
    }

    /**
     * Binds the description slot, which renderAdData cuts to 100 characters.
     */
    public void setTextView(@Nullable TextView textView) {
        this.textView = textView;
    }

    /**
     * Set the view that will be used to display the ad's text description.
     *
     * @param resId the resource identifier
     */
    public void setTextView(@IdRes int resId) {
        this.textView = (TextView) findViewById(resId);
    }

    @Nullable
    public RatingBar getStarRatingView() {
        return starRatingView;
    }

    /**
     * Binds the rating bar that renderRatingBarView fills and StarRating attributes style.
     */
    public void setStarRatingView(@Nullable RatingBar starRatingView) {
        this.starRatingView = starRatingView;
    }

    public void setStarRatingView(@IdRes int resId) {
        this.starRatingView = (RatingBar) findViewById(resId);
    }

    @Nullable
    public TextView getCallToActionView() {
        return callToActionView;
    }

    /**
     * Binds the call to action slot. Whenever it is set, getClickableViews lists it.
     */
    public void setCallToActionView(@Nullable TextView callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setCallToActionView(@IdRes int resId) {
        this.callToActionView = (TextView) findViewById(resId);
    }

    @Nullable
    public ViewGroup getAdChoiceContainerView() {
        return adChoiceContainerView;
    }

    /**
     * Set the view that will be used to display the ad's "Ad Choice" widget.
     *
     * @param resId the resource identifier
     * @see #setAdChoiceContainerView(ViewGroup)
     */
    public void setAdChoiceContainerView(@IdRes int resId) {
        this.adChoiceContainerView = (ViewGroup) findViewById(resId);
    }

    /**
     * Set the view that will be used to display the ad's "Ad Choice" widget.
     *
     * @param adChoiceContainerView the {@link ViewGroup} to display ad choice
     */
    public void setAdChoiceContainerView(@Nullable ViewGroup adChoiceContainerView) {
        this.adChoiceContainerView = adChoiceContainerView;
    }

    /**
     * Returns the {@link ImageView} with the ad choice icon.
     *
     * @return the ad choice icon view
     */
    @Nullable
    public ImageView getAdChoiceIconView() {
        return adChoiceIconView;
    }

    /**
     * Set the view that will be used to display the ad's "Ad Choice" logo.
     *
     * @param adChoiceIconView the {@link ImageView}  that will display ad's "Ad Choice" logo
     */
    public void setAdChoiceIconView(@Nullable ImageView adChoiceIconView) {
        this.adChoiceIconView = adChoiceIconView;
    }

    /**
     * Set the view that will be used to display the ad's "Ad Choice" logo.
     *
     * @param resId the resource identifier
     */
    public void setAdChoiceIconView(@IdRes int resId) {
        this.adChoiceIconView = (ImageView) findViewById(resId);
    }

    /**
     * Returns the {@link TextView} with the ad attribution.
     *
     * @return the ad attribution view
     */
    @Nullable
    public TextView getAdAttributionView() {
        return adAttributionView;
    }

    /**
     * Set the view that will be used to display the ad's attribution.
     *
     * @param resId the resource identifier
     */
    public void setAdAttributionView(@IdRes int resId) {
        this.adAttributionView = (TextView) findViewById(resId);
    }

    /**
     * Binds the attribution slot. renderAdData gives it default text only when it has none.
     */
    public void setAdAttributionView(@Nullable TextView adAttributionView) {
        this.adAttributionView = adAttributionView;
    }

    /**
     * Renders the ads elements.
     *
     * This method also hides views depending on what data exists in passed
     * NativeAd.AdData so as to display only provided ad assets on the layout.
     *
     * @param adData  object with all the NativeAd's assets
     * @param mediaParams parameters related to NativeAd's full media.
     * @param adChoiceWidget instance of an adChoice widget which ad network can use for rendering
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData,
            @Nullable final View adChoiceWidget, @Nullable final MediaParams mediaParams) {
        // The basic render runs first. It applies the styling and hides and empties both
        // containers, so the steps below start from that state and refill only what was passed.
        // Media counts as clickable only when MediaParams exist and ask for it.
        renderAdData(adData, mediaParams != null && mediaParams.clickable);

        if (adChoiceContainerView != null) {
            if (adChoiceWidget != null) {
                adChoiceContainerView.setVisibility(VISIBLE);
                // Clearing before adding leaves exactly one child, removing any widget from an
                // earlier render. The widget must not already have another parent, or addView
                // throws IllegalStateException.
                adChoiceContainerView.removeAllViews();
                adChoiceContainerView.addView(adChoiceWidget);

                // A network-supplied widget replaces the ad choice icon that the basic render may
                // have just shown from the ad data.
                if (adChoiceIconView != null) {
                    adChoiceIconView.setVisibility(GONE);
                }
            } else {
                adChoiceContainerView.setVisibility(GONE);
                adChoiceContainerView.removeAllViews();
            }
        }

        if (mediaContainerView != null) {
            if (mediaParams != null) {
                // The media view becomes the only child. Like the widget, it must have no other
                // parent.
                mediaContainerView.setVisibility(VISIBLE);
                mediaContainerView.removeAllViews();
                mediaContainerView.addView(mediaParams.view);

                // Media and cover image are exclusive: when media is shown, the cover image
                // rendered by the basic pass is cleared and hidden.
                if (coverImageView != null) {
                    coverImageView.setImageDrawable(null);
                    coverImageView.setVisibility(GONE);
                }
            } else {
                mediaContainerView.setVisibility(GONE);
                mediaContainerView.removeAllViews();

                // Without media, the cover image from the ad data is the fallback visual. It shows
                // when the ad has an image and hides when it has none.
                renderImageView(coverImageView, adData.image);
            }
        } else if (mediaParams != null) {
            // we have media to show, but no view to show it in
            Logger.error("Media for native ad loaded, but layout has no media container to show it!");
        }
    }

    /**
     * Renders the ads elements.
     *
     * This method also hides views depending on what data exists in passed
     * NativeAd.AdData so as to display only provided ad assets on the layout.
     *
     * @param adData object with all the ad's assets
     * @param adChoiceWidget instance of an adChoice widget which ad network can use for rendering
     * @param fullMediaView view with video (if present)
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData,
            @Nullable final View adChoiceWidget, @Nullable final View fullMediaView) {
        // A null fullMediaView makes build return null, so this overload then renders without
        // media. A non-null view is treated as not clickable, because the builder's clickable flag
        // is never set here.
        final MediaParams mediaParams =
                new MediaParams.Builder().setMediaView(fullMediaView).build();
        renderAdData(adData, adChoiceWidget, mediaParams);
    }

    /**
     * Renders the ads elements.
     *
     * This method also hides views depending on what data exists in passed
     * NativeAd.AdData so as to display only provided ad assets on the layout.
     *
     * @param adData object with all the ad's assets
     * @param adChoiceWidget instance of an adChoice widget which ad network can use for rendering
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData,
            @Nullable final View adChoiceWidget) {
        // The cast selects the MediaParams overload. A bare null would match both three-argument
        // overloads and fail to compile as ambiguous.
        renderAdData(adData, adChoiceWidget, (MediaParams) null);
    }

    public void renderAdData(@NonNull NativeAdData.AdData adData) {
        // Renders only the ad data, with media not clickable, and leaves both containers hidden
        // and empty.
        renderAdData(adData, false);
    }

    public void renderAdData(@NonNull NativeAdData.AdData adData, boolean mediaClickable) {

        // Stored for getClickableViews, which reads the value from the most recent render.
        this.mediaClickable = mediaClickable;

        // Styling runs before content, so the content steps below win where they overlap. The call
        // to action's max ems and the attribution's compound drawables are set after it. Default
        // texts from the attributes fill empty views before the built-in defaults are tried.
        if (this.attributes != null) {
            this.attributes.apply(this);
        }

        // The icon and cover are both rendered here. The three-argument overload may then hide the
        // cover again when media is passed.
        renderImageView(iconView, adData.icon);
        renderImageView(coverImageView, adData.image);

        // An empty or null text clears and hides textView.
        if (!TextUtils.isEmpty(adData.text)) {
            final String text;
            // Descriptions over 100 characters are cut to their first 100 and end with an ellipsis
            // character, so a 150-character text becomes 101 characters. The length counts UTF-16
            // chars.
            if (adData.text.length() > 100) {
                text = adData.text.substring(0, 100) + "\u2026";
            } else {
                text = adData.text;
            }
            renderTextView(textView, text);
        } else {
            renderTextView(textView, adData.text);
        }

        // The title is shown in full and hidden when null or empty.
        renderTextView(titleView, adData.title);
        renderRatingBarView(starRatingView, adData.starRating);

        // The icon view shows the ad data's own ad choice icon and gets a click listener built
        // from its click URL. Without ad choice data it is cleared, loses its listener and is
        // hidden.
        if (adChoiceIconView != null) {
            if (adData.adChoice != null) {
                adChoiceIconView.setImageDrawable(adData.adChoice.icon.drawable);
                adChoiceIconView.setOnClickListener(new OpenUrlClickListener(adData.adChoice.clickUrl));
                adChoiceIconView.setVisibility(VISIBLE);
            } else {
                adChoiceIconView.setImageDrawable(null);
                adChoiceIconView.setOnClickListener(null);
                adChoiceIconView.setVisibility(GONE);
            }
        }

        // hide and clear the containers; they are only filled when a widget or media is passed
        if (adChoiceContainerView != null) {
            // When this method is reached through a data-only overload, these steps remove any
            // widget or media view left over from an earlier render.
            adChoiceContainerView.setVisibility(GONE);
            adChoiceContainerView.removeAllViews();
        }
        if (mediaContainerView != null) {
            mediaContainerView.setVisibility(GONE);
            mediaContainerView.removeAllViews();
        }

        if (callToActionView != null) {
            if (!TextUtils.isEmpty(adData.callToAction)) {
                final String callToActionText;
                // Long calls to action are cut to 25 chars plus an ellipsis. "Install the
                // application right now" (33 chars) becomes its first 25 chars followed by the
                // ellipsis.
                if (adData.callToAction.length() > 25) {
                    callToActionText = adData.callToAction.substring(0, 25) + "\u2026";
                } else {
                    callToActionText = adData.callToAction;
                }
                callToActionView.setText(callToActionText);
            } else if (TextUtils.isEmpty(callToActionView.getText())) {
                callToActionView.setText(R.string.avo_nativead_default_call_to_action_text);
            }
            // These are set on every render and after styling, so one line with an end ellipsis
            // and a 25-em limit always hold. The limit replaces any max ems set by CallToAction
            // attributes.
            callToActionView.setEllipsize(TextUtils.TruncateAt.END);
            callToActionView.setMaxLines(1);
            callToActionView.setMaxEms(25);
        }

        if (adAttributionView != null) {
            // Existing text, including an AdAttribution default applied during styling, takes
            // precedence over the built-in string.
            if (TextUtils.isEmpty(adAttributionView.getText())) {
                adAttributionView.setText(R.string.avo_nativead_default_ad_attribution_text);
            }
            // Removes any compound drawables on all four sides of the attribution view.
            adAttributionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Get all "clickable" views inside this NativeAdView for which a generic click action should be allowed
     * Keep in mind that user can still click on others views that are not included in returned list, such
     * as Ad Choices.
     *
     * @return a list with views
     */
    @NonNull
    public List<View> getClickableViews() {

        // A fresh list on each call, ordered icon, cover, title, call to action, then media. The
        // description, rating bar and ad choice views are never included. Bound views are listed
        // even when the last render hid them.
        List<View> clickableViews = new ArrayList<>();

        if (iconView != null) {
            clickableViews.add(iconView);
        }

        if (coverImageView != null) {
            clickableViews.add(coverImageView);
        }

        if (titleView != null) {
            clickableViews.add(titleView);
        }

        if (callToActionView != null) {
            clickableViews.add(callToActionView);
        }

        // Included only when the most recent render received MediaParams marked clickable and a
        // media container is bound.
        if (mediaClickable && mediaContainerView != null) {
            clickableViews.add(mediaContainerView);
        }

        return clickableViews;
    }

    @Override
    public void dump(final Printer printer, final String prefix) {
        // Prints one line: the prefix, this view's toString with its ad id, and the identity hash
        // in hex, so two views with the same id can be told apart.
        printer.println(prefix + "NativeAdView (" + this.toString() + ") {" +
                Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    @Override
    public String toString() {
        // A null adId prints as "adId: null".
        return "adId: " + adId;
    }

    /**
     * Holds optional styling for each slot, with one nested object per slot type. Values come from
     * layout attributes, from the fluent setters, or from merging another Attributes. apply pushes
     * whatever is set onto the bound views and leaves every unset value alone.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Attributes {

        /**
         * Each slot object may be null. apply and setAttributes skip null ones, and the setters
         * create them on first use.
         */
        @Nullable
        StarRating starRating;
        @Nullable
        Icon icon;
        @Nullable
        CoverImage coverImage;
        @Nullable
        AdAttribution adAttribution;
        @Nullable
        Title title;
        @Nullable
        Description description;
        @Nullable
        CallToAction callToAction;

        public Attributes() {
        }

        /**
         * Reads every slot's values from one TypedArray. Each slot constructor pulls its own
         * attribute indexes, and the array is recycled in finally even if one of them throws.
         */
        public Attributes(final Context context, final AttributeSet attrs) {

            TypedArrayWrapper typedArray = new TypedArrayWrapper(context.obtainStyledAttributes(
                    attrs, R.styleable.NativeAdView));

            try {
                this.starRating = new StarRating(typedArray);
                this.icon = new Icon(typedArray);
                this.coverImage = new CoverImage(typedArray);
                this.adAttribution = new AdAttribution(typedArray);
                this.title = new Title(typedArray);
                this.description = new Description(typedArray);
                this.callToAction = new CallToAction(typedArray);
            } finally {
                // The array must not be read after recycling, so every value, including the star
                // rating drawable, is resolved inside the constructors above.
                typedArray.recycle();
            }
        }

        /**
         * Set the view's star rating bar style if exists. This should be called
         * before {@link NativeAdView#renderAdData(NativeAdData.AdData)} order to be
         * applied to the view.
         *
         * @param setter with builder {@link StarRating}
         * @return {@link Attributes}
         */
        @NonNull
        public Attributes setStarRating(@NonNull Setter<StarRating> setter) {

            // Created on first use, so the callback always gets a non-null object, which is kept
            // for later calls.
            if (this.starRating == null) {
                this.starRating = new StarRating();
            }

            // The callback's return value is ignored; only its changes to the passed object count.
            setter.set(this.starRating);
            return this;
        }

        /**
         * Set the view's attribution if exists. This should be called
         * before {@link NativeAdView#renderAdData(NativeAdData.AdData)} order to be
         * applied to the view.
         *
         * @param setter with builder {@link AdAttribution}
         * @return {@link Attributes}
         */
        @NonNull
        public Attributes setAdAttribution(@NonNull Setter<AdAttribution> setter) {

            // Same create-then-edit pattern as setStarRating; the other slot setters below follow
            // it too.
            if (this.adAttribution == null) {
                this.adAttribution = new AdAttribution();
            }

            setter.set(this.adAttribution);
            return this;
        }

        /**
         * Set the view's title if exists. This should be called
         * before {@link NativeAdView#renderAdData(NativeAdData.AdData)} order to be
         * applied to the view.
         *
         * @param setter with builder {@link Title}
         * @return {@link Attributes}
         */
        @NonNull
        public Attributes setTitle(@NonNull Setter<Title> setter) {

            if (this.title == null) {
                this.title = new Title();
            }

            setter.set(this.title);
            return this;
        }

        /**
         * Set the view's icon if exists. This should be called
         * before {@link NativeAdView#renderAdData(NativeAdData.AdData)} order to be
         * applied to the view.
         *
         * @param setter with builder {@link Icon}
         * @return {@link Attributes}
         */
        @NonNull
        public Attributes setIcon(@NonNull Setter<Icon> setter) {

            if (this.icon == null) {
                this.icon = new Icon();
            }

            setter.set(this.icon);
            return this;
        }

        /**
         * Set the view's cover image if exists. This should be called
         * before {@link NativeAdView#renderAdData(NativeAdData.AdData)} order to be
         * applied to the view.
         *
         * @param setter with builder {@link CoverImage}
         * @return {@link Attributes}
         */
        @NonNull
        public Attributes setCoverImage(@NonNull Setter<CoverImage> setter) {

            if (this.coverImage == null) {
                this.coverImage = new CoverImage();
            }

            setter.set(this.coverImage);
            return this;
        }

        /**
         * Set the view's description if exists. This should be called
         * before {@link NativeAdView#renderAdData(NativeAdData.AdData)} order to be
         * applied to the view.
         *
         * @param setter with builder {@link Description}
         * @return {@link Attributes}
         */
        @NonNull
        public Attributes setDescription(@NonNull Setter<Description> setter) {

            if (this.description == null) {
                this.description = new Description();
            }

            setter.set(this.description);
            return this;
        }

        /**
         * Set the view's CallToAction if exists. This should be called
         * before {@link NativeAdView#renderAdData(NativeAdData.AdData)} order to be
         * applied to the view.
         *
         * @param setter with builder {@link CallToAction}
         * @return {@link Attributes}
         */
        @NonNull
        public Attributes setCallToAction(@NonNull final Setter<CallToAction> setter) {

            if (this.callToAction == null) {
                this.callToAction = new CallToAction();
            }

            setter.set(this.callToAction);
            return this;
        }

        /**
         * Each slot is styled only when both its view is bound and its styling object exists, so
         * views and styles can be configured independently and in either order.
         */
        public void apply(@NonNull final NativeAdView nativeAdView) {
            if (nativeAdView.getStarRatingView() != null) {
                if (this.starRating != null) {
                    this.starRating.apply(nativeAdView.getStarRatingView());
                }
            }

            if (nativeAdView.getAdAttributionView() != null) {
                if (this.adAttribution != null) {
                    this.adAttribution.apply(nativeAdView.getAdAttributionView());
                }
            }

            if (nativeAdView.getTitleView() != null) {
                if (this.title != null) {
                    this.title.apply(nativeAdView.getTitleView());
                }
            }
            if (nativeAdView.getIconView() != null) {
                if (this.icon != null) {
                    this.icon.applyTo(nativeAdView.getIconView());
                }
            }

            if (nativeAdView.getCoverImageView() != null) {
                if (this.coverImage != null) {
                    this.coverImage.applyTo(nativeAdView.getCoverImageView());
                }
            }
            if (nativeAdView.getTextView() != null) {
                if (this.description != null) {
                    this.description.apply(nativeAdView.getTextView());
                }
            }

            if (nativeAdView.getCallToActionView() != null) {
                if (this.callToAction != null) {
                    this.callToAction.apply(nativeAdView.getCallToActionView());
                }
            }
        }

        /**
         * Merges slot by slot. A slot missing here is created empty, then that slot's setFields
         * copies only the non-null values it handles, so the incoming object can override values
         * but never clear them.
         */
        public void setAttributes(@NonNull final Attributes attributes) {

            if (attributes.icon != null) {
                if (this.icon == null) {
                    this.icon = new Icon();
                }

                this.icon.setFields(attributes.icon);
            }

            if (attributes.coverImage != null) {
                if (this.coverImage == null) {
                    this.coverImage = new CoverImage();
                }

                this.coverImage.setFields(attributes.coverImage);
            }

            if (attributes.starRating != null) {
                if (this.starRating == null) {
                    this.starRating = new StarRating();
                }

                this.starRating.setFields(attributes.starRating);
            }

            if (attributes.adAttribution != null) {
                if (this.adAttribution == null) {
                    this.adAttribution = new AdAttribution();
                }

                this.adAttribution.setFields(attributes.adAttribution);
            }

            if (attributes.title != null) {
                if (this.title == null) {
                    this.title = new Title();
                }

                this.title.setFields(attributes.title);
            }

            if (attributes.description != null) {
                if (this.description == null) {
                    this.description = new Description();
                }

                this.description.setFields(attributes.description);
            }

            if (attributes.callToAction != null) {
                if (this.callToAction == null) {
                    this.callToAction = new CallToAction();
                }

                this.callToAction.setFields(attributes.callToAction);
            }
        }

        /**
         * Four optional pixel margins. A null side leaves the view's current margin on that side
         * untouched.
         */
        static class Margin {
            @Nullable Integer left;
            @Nullable Integer right;
            @Nullable Integer top;
            @Nullable Integer bottom;

            /**
             * All sides null, for slots built in code rather than from a layout.
             */
            private Margin() {
            }

            Margin(
                    @Nullable final Integer left,
                    @Nullable final Integer right,
                    @Nullable final Integer top,
                    @Nullable final Integer bottom) {
                this.left = left;
                this.right = right;
                this.top = top;
                this.bottom = bottom;
            }

            /**
             * Requires the view's layout params to be MarginLayoutParams. Params of another type
             * throw ClassCastException, and null params fail with NullPointerException.
             */
            private void applyTo(@NonNull final View imageView) {
                final MarginLayoutParams layoutParams =
                        (MarginLayoutParams) imageView.getLayoutParams();

                if (this.left != null) {
                    // From API 17, left and right are written as start and end, so they swap sides
                    // in right-to-left layouts. Older versions use absolute left and right.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.setMarginStart(this.left);
                    } else {
                        layoutParams.leftMargin = this.left;
                    }
                }
                if (this.top != null) {
                    layoutParams.topMargin = this.top;
                }
                if (this.right != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.setMarginEnd(this.right);
                    } else {
                        layoutParams.rightMargin = this.right;
                    }
                }
                if (this.bottom != null) {
                    layoutParams.bottomMargin = this.bottom;
                }
                // Setting the params back makes the view lay out again with the changed margins.
                imageView.setLayoutParams(layoutParams);
            }

            /**
             * Null on all sides is allowed; applyTo then leaves every margin unchanged.
             */
            private void setAll(@Nullable final Integer margin) {
                this.left = margin;
                this.right = margin;
                this.top = margin;
                this.bottom = margin;
            }

            /**
             * Collects styleable indexes, not pixel values. build turns each index into a pixel
             * size read from the TypedArray.
             */
            public static class Builder {

                private Integer left;
                private Integer right;
                private Integer top;
                private Integer bottom;

                /**
                 * Private setters, so only code inside Attributes builds margins from attribute
                 * indexes.
                 */
                private Builder setLeft(final Integer left) {
                    this.left = left;
                    return this;
                }

                private Builder setRight(final Integer right) {
                    this.right = right;
                    return this;
                }

                private Builder setTop(final Integer top) {
                    this.top = top;
                    return this;
                }

                private Builder setBottom(final Integer bottom) {
                    this.bottom = bottom;
                    return this;
                }

                @NonNull
                private Margin build(@Nullable final TypedArrayWrapper typedArray) {

                    // Without a TypedArray, every side is null.
                    if (typedArray == null) {
                        return new Margin();
                    }

                    // An index never set on the builder, or an attribute absent from the layout,
                    // yields null for that side. Icon sets only left and right, so its top and
                    // bottom stay null.
                    return new Margin(
                            typedArray.getDimensionPixelSize2(this.left),
                            typedArray.getDimensionPixelSize2(this.right),
                            typedArray.getDimensionPixelSize2(this.top),
                            typedArray.getDimensionPixelSize2(this.bottom));
                }
            }
        }

        /**
         * Callback that edits one slot object in place; the Attributes setters ignore what it
         * returns.
         */
        public interface Setter<T> {
            T set(@NonNull final T t);
        }

        /**
         * Wraps the TypedArray so that each read returns null instead of a default when the
         * attribute is absent, unreadable, or equal to its type's sentinel value.
         */
        private final static class TypedArrayWrapper {

            private final TypedArray typedArray;

            private TypedArrayWrapper(@NonNull final TypedArray typedArray) {
                this.typedArray = typedArray;
            }

            /**
             * Maps the TypefaceMode layout values onto platform typefaces. -1 and any unknown
             * value fall through to the default typeface.
             */
            private static Typeface resolveTypeface(@IntRange(from = -1, to = 6) final int typeface) {
                switch (typeface) {
                    case TypefaceMode.BOLD:
                        return Typeface.DEFAULT_BOLD;
                    case TypefaceMode.BOLD_ITALIC:
                        return Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                    case TypefaceMode.ITALIC:
                        return Typeface.defaultFromStyle(Typeface.ITALIC);
                    case TypefaceMode.SANS:
                        return Typeface.SANS_SERIF;
                    case TypefaceMode.SERIF:
                        return Typeface.SERIF;
                    case TypefaceMode.MONOSPACE:
                        return Typeface.MONOSPACE;
                    case TypefaceMode.NORMAL:
                    default:
                        return Typeface.DEFAULT;
                }
            }

            /**
             * Call once all reads are done. The constructor of Attributes does this in a finally
             * block.
             */
            private void recycle() {
                typedArray.recycle();
            }

            private Resources getResources() {
                return typedArray.getResources();
            }

            /**
             * A resource id of 0 is never valid, so it is reported as null. Any exception during
             * the read also gives null.
             */
            @Nullable
            private Integer getResourceId(@StyleableRes final int index) {
                if (!typedArray.hasValue(index)) {
                    return null;
                }
                try {
                    final int res = typedArray.getResourceId(index, 0);
                    return res == 0 ? null : res;
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * A color that resolves to 0, fully transparent black, is reported as null, so it
             * cannot be set through a layout attribute. The code setters such as setTextColor can
             * still set it.
             */
            @Nullable
            private Integer getColor(@StyleableRes final int index) {
                if (!typedArray.hasValue(index)) {
                    return null;
                }
                try {
                    final int res = typedArray.getColor(index, 0);
                    return res == 0 ? null : res;
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * Returns the attribute as a CharSequence, keeping any styling spans from a string
             * resource.
             */
            @Nullable
            private CharSequence getText(@StyleableRes final int index) {
                if (!typedArray.hasValue(index)) {
                    return null;
                }
                try {
                    return typedArray.getText(index);
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * Takes a boxed index, so Margin.Builder can pass its unset sides as null. -1 marks a
             * missing value, so a dimension that resolves to -1 px also reads as null. 8dp at
             * density 2.0 reads as 16.
             */
            @Nullable
            private Integer getDimensionPixelSize2(@Nullable final Integer index) {
                if (index == null) {
                    return null;
                }
                if (!typedArray.hasValue(index)) {
                    return null;
                }
                try {
                    final int res = typedArray.getDimensionPixelSize(index, -1);
                    return res == -1 ? null : res;
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * A value outside 0 to 6 still yields the default typeface rather than null; only
             * absence or an exception return null.
             */
            @Nullable
            private Typeface getTypeface(@StyleableRes final int index) {
                if (!typedArray.hasValue(index)) {
                    return null;
                }
                try {
                    return resolveTypeface(typedArray.getInt(index, -1));
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * -1 is the unset sentinel, so an integer attribute whose value is -1 cannot be told
             * apart from a missing one.
             */
            @Nullable
            private Integer getInt(@StyleableRes final int index) {
                if (!typedArray.hasValue(index)) {
                    return null;
                }
                try {
                    final int res = typedArray.getInt(index, -1);
                    return res == -1 ? null : res;
                } catch (Exception e) {
                    return null;
                }
            }

            /**
             * Layout values for typeface attributes; resolveTypeface maps each one to one platform
             * typeface.
             */
            @IntDef(flag = false, value = {
                    TypefaceMode.NORMAL,
                    TypefaceMode.BOLD,
                    TypefaceMode.ITALIC,
                    TypefaceMode.BOLD_ITALIC,
                    TypefaceMode.SANS,
                    TypefaceMode.SERIF,
                    TypefaceMode.MONOSPACE,
            })
            @Retention(RetentionPolicy.SOURCE)
            @interface TypefaceMode {
                int NORMAL = 0;
                int BOLD = 1;
                int ITALIC = 2;
                int BOLD_ITALIC = 3;
                int SANS = 4;
                int SERIF = 5;
                int MONOSPACE = 6;
            }
        }

        /**
         * Common text styling with a self-typed generic parameter, so setters inherited from here
         * still return the concrete slot type for chaining. Each field stays null until set, and
         * apply skips null fields.
         */
        protected static abstract class Text<T extends Text<T>> {

            @Nullable
            protected Typeface typeface;
            @Nullable
            protected Integer textSizePixels;
            @Nullable
            protected Integer textColor;

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            protected Text() {
            }

            /**
             * Reads the fields from the xml layout attributes; fields the layout doesn't set stay {@code null}.
             */
            protected Text(@Nullable final TypedArrayWrapper typedArray,
                    @NonNull final Indexes indexes) {

                // A null TypedArray leaves every field null, as the no-argument path does.
                if (typedArray != null) {
                    this.typeface = typedArray.getTypeface(indexes.typefaceIndex);
                    this.textSizePixels = typedArray.getDimensionPixelSize2(indexes.textSizeIndex);
                    this.textColor = typedArray.getColor(indexes.textColorIndex);
                }
            }

            public void apply(@NonNull final TextView textView) {

                if (this.typeface != null) {
                    textView.setTypeface(this.typeface);
                }
                // Sizes of zero or less are skipped. The size is in raw pixels, so 32 means 32 px
                // whatever the screen density.
                if (this.textSizePixels != null && this.textSizePixels > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizePixels);
                }
                if (this.textColor != null) {
                    textView.setTextColor(this.textColor);
                }
            }

            public T setTypeface(@NonNull final Typeface typeface) {
                this.typeface = typeface;
                return self();
            }

            public T setTextSizePixels(@Dimension final int textSizePixels) {
                this.textSizePixels = textSizePixels;
                return self();
            }

            public T setTextColor(@ColorInt final int textColor) {
                this.textColor = textColor;
                return self();
            }

            /**
             * Subclasses copy the non-null fields of another instance into this one;
             * Attributes.setAttributes uses this.
             */
            public abstract void setFields(T text);

            /**
             * This is basically a method returning this on concrete Text classes, removes the need
             * to Override any other method in {@link Text} super class.
             *
             * @return {@link Text}
             */
            abstract T self();

            /**
             * Styleable indexes for the three text attributes. An unset field is 0, which is
             * itself a valid styleable index, so each constructor that uses this sets all three.
             */
            protected static class Indexes {
                protected
                @StyleableRes int typefaceIndex;
                protected
                @StyleableRes int textSizeIndex;
                protected
                @StyleableRes int textColorIndex;

                protected
                @NonNull Indexes setTypefaceIndex(
                        @StyleableRes final int typefaceIndex) {
                    this.typefaceIndex = typefaceIndex;
                    return this;
                }

                protected
                @NonNull Indexes setTextSizeIndex(
                        @StyleableRes final int textSizeIndex) {
                    this.textSizeIndex = textSizeIndex;
                    return this;
                }

                protected
                @NonNull Indexes setTextColorIndex(
                        @StyleableRes final int textColorIndex) {
                    this.textColorIndex = textColorIndex;
                    return this;
                }
            }
        }

        /**
         * Adds a maximum width in ems to the text styling.
         */
        protected static abstract class SizedText<T extends SizedText<T>> extends Text<T> {

            @Nullable
            private Integer maxLengthEms;

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            protected SizedText() {
                super();
            }

            /**
             * Reads the fields from the xml layout attributes; fields the layout doesn't set stay {@code null}.
             */
            protected SizedText(@Nullable final TypedArrayWrapper typedArray,
                    @NonNull final Indexes indexes) {
                // The fields of SizedText.Indexes are read one position over. Its textSizeIndex
                // feeds the typeface, textColorIndex the size, maxLengthEmsIndex the color, and
                // typefaceIndex the max ems. The subclasses fill them with the same shift, for
                // example CallToAction puts its typeface attribute in textSizeIndex, so each
                // attribute still reaches the matching field. Changing either side alone would
                // pair attributes with the wrong fields.
                super(typedArray, new Text.Indexes()
                        .setTypefaceIndex(indexes.textSizeIndex)
                        .setTextSizeIndex(indexes.textColorIndex)
                        .setTextColorIndex(indexes.maxLengthEmsIndex));

                if (typedArray != null) {
                    // typefaceIndex holds the max ems attribute here. A value of -1, or an absent
                    // value, leaves the limit unset.
                    this.maxLengthEms = typedArray.getInt(indexes.typefaceIndex);
                }
            }

            @Override
            public void apply(@NonNull final TextView textView) {
                super.apply(textView);

                // Applied after the base styling. Any non-null value, including 0, is passed to
                // setMaxEms.
                if (this.maxLengthEms != null) {
                    textView.setMaxEms(this.maxLengthEms);
                }
            }

            public T setMaxLengthEms(@IntRange(from = 0) final int maxLengthEms) {
                this.maxLengthEms = maxLengthEms;
                return self();
            }

            /**
             * The same three indexes as Text.Indexes plus one for max ems, all filled under the
             * shifted mapping described in the constructor.
             */
            protected static class Indexes {
                protected
                @StyleableRes int typefaceIndex;
                protected
                @StyleableRes int textSizeIndex;
                protected
                @StyleableRes int textColorIndex;
                protected
                @StyleableRes int maxLengthEmsIndex;

                protected
                @NonNull Indexes setTextSizeIndex(
                        @StyleableRes final int textSizeIndex) {
                    this.textSizeIndex = textSizeIndex;
                    return this;
                }

                protected
                @NonNull Indexes setTextColorIndex(
                        @StyleableRes final int textColorIndex) {
                    this.textColorIndex = textColorIndex;
                    return this;
                }

                protected
                @NonNull Indexes setMaxLengthEmsIndex(
                        @StyleableRes final int maxLengthEmsIndex) {
                    this.maxLengthEmsIndex = maxLengthEmsIndex;
                    return this;
                }

                protected
                @NonNull Indexes setTypefaceIndex(
                        @StyleableRes final int typefaceIndex) {
                    this.typefaceIndex = typefaceIndex;
                    return this;
                }
            }
        }

        /**
         * Image slot styling whose only shared field is a margin. The margin object always exists,
         * so the margin setters can write into it directly.
         */
        protected static abstract class Image<T extends Image<T>> {

            protected Margin margin;

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            protected Image() {
                // All sides null, so applyTo changes nothing until a margin setter runs.
                this.margin = new Margin();
            }

            /**
             * Uses the margin read from the xml layout attributes.
             */
            protected Image(@NonNull final Margin margin) {
                this.margin = margin;
            }

            /**
             * Subclasses call this first, then adjust the same layout params further.
             */
            protected void applyTo(@NonNull final ImageView imageView) {
                this.margin.applyTo(imageView);
            }

            /**
             * Writes the side in place and returns the concrete type for chaining. Margin.applyTo
             * writes left as start from API 17.
             */
            public T setMarginLeft(@IntRange(from = 0) int marginPx) {
                margin.left = marginPx;
                return self();
            }

            public T setMarginRight(@IntRange(from = 0) int marginPx) {
                margin.right = marginPx;
                return self();
            }

            public T setMarginTop(@IntRange(from = 0) int marginPx) {
                margin.top = marginPx;
                return self();
            }

            public T setMarginBottom(@IntRange(from = 0) int marginPx) {
                margin.bottom = marginPx;
                return self();
            }

            public T setMargin(@IntRange(from = 0) int marginPx) {
                margin.setAll(marginPx);
                return self();
            }

            public abstract void setFields(T image);

            /**
             * This is basically a method returning this on concrete Image classes, removes the need
             * to Override any other method in {@link Image} super class.
             *
             * @return {@link Image}
             */
            protected abstract T self();
        }

        /**
         * Cover image styling: margins, a background color or drawable, and an alignment built
         * from Position flags.
         */
        public static class CoverImage extends Image<CoverImage> {

            @Nullable
            private Integer backgroundColor;
            @Nullable
            private Integer backgroundResource;
            @Nullable
            private Integer position;

            public CoverImage() {
                super();
            }

            /**
             * All four margins, the background and the alignment come from the layout. The
             * alignment attribute is read as an integer of Position flags.
             */
            public CoverImage(@Nullable final TypedArrayWrapper typedArray) {
                super(new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoCoverImageMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoCoverImageMarginRight)
                        .setTop(R.styleable.NativeAdView_avoCoverImageMarginTop)
                        .setBottom(R.styleable.NativeAdView_avoCoverImageMarginBottom)
                        .build(typedArray));

                if (typedArray != null) {
                    this.backgroundColor = typedArray.getColor(
                            R.styleable.NativeAdView_avoCoverImageBackgroundColor);
                    this.backgroundResource = typedArray.getResourceId(
                            R.styleable.NativeAdView_avoCoverImageBackgroundResource);
                    this.position = typedArray.getInt(
                            R.styleable.NativeAdView_avoCoverImageAlignment);
                }
            }

            /**
             * Turns one gravity into the matching RelativeLayout rule. Any other gravity value
             * falls back to centering in the parent.
             */
            private static int toRelativeRule(int gravity) {
                switch (gravity) {
                    case Gravity.TOP:
                        return RelativeLayout.ALIGN_PARENT_TOP;
                    case Gravity.BOTTOM:
                        return RelativeLayout.ALIGN_PARENT_BOTTOM;
                    case Gravity.START:
                        return RelativeLayout.ALIGN_PARENT_START;
                    case Gravity.END:
                        return RelativeLayout.ALIGN_PARENT_END;
                    case Gravity.CENTER_VERTICAL:
                        return RelativeLayout.CENTER_VERTICAL;
                    case Gravity.CENTER_HORIZONTAL:
                        return RelativeLayout.CENTER_HORIZONTAL;
                    case Gravity.CENTER:
                    default:
                        return RelativeLayout.CENTER_IN_PARENT;
                }
            }

            private static void addGravityRule(@NonNull final ViewGroup.LayoutParams layoutParams,
                    int gravity) {

                // -1 is RelativeLayout.TRUE, which turns the rule on. Rules accumulate across
                // calls.
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(toRelativeRule(gravity), -1);
                }

                // LinearLayout params hold a single gravity, so each call replaces the previous
                // one and the last matching flag wins. Params of other layouts are left unchanged.
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
                }
            }

            @Override
            protected void applyTo(@NonNull final ImageView imageView) {
                super.applyTo(imageView);

                // Flags are tested in a fixed order. TOP|START (1|4 = 5) adds ALIGN_PARENT_TOP and
                // ALIGN_PARENT_START in a RelativeLayout, but in a LinearLayout it leaves gravity
                // START, because START is tested after TOP. Rules added by an earlier render stay
                // in RelativeLayout params.
                if (this.position != null) {
                    final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                    if ((this.position & Position.TOP) > 0) {
                        addGravityRule(layoutParams, Gravity.TOP);
                    }
                    if ((this.position & Position.BOTTOM) > 0) {
                        addGravityRule(layoutParams, Gravity.BOTTOM);
                    }
                    if ((this.position & Position.START) > 0) {
                        addGravityRule(layoutParams, Gravity.START);
                    }
                    if ((this.position & Position.END) > 0) {
                        addGravityRule(layoutParams, Gravity.END);
                    }
                    if ((this.position & Position.CENTER) > 0) {
                        addGravityRule(layoutParams, Gravity.CENTER);
                    }
                    if ((this.position & Position.CENTER_VERTICAL) > 0) {
                        addGravityRule(layoutParams, Gravity.CENTER_VERTICAL);
                    }
                    if ((this.position & Position.CENTER_HORIZONTAL) > 0) {
                        addGravityRule(layoutParams, Gravity.CENTER_HORIZONTAL);
                    }
                    imageView.setLayoutParams(layoutParams);
                }

                // The color is applied first and the resource second, so when both are set the
                // drawable resource replaces the color background.
                if (this.backgroundColor != null) {
                    imageView.setBackgroundColor(this.backgroundColor);
                }
                if (this.backgroundResource != null) {
                    imageView.setBackgroundResource(this.backgroundResource);
                }
            }

            /**
             * Copies the non-null background color, background resource and position.
             */
            @Override
            public void setFields(final CoverImage image) {

                if (image != null) {
                    if (image.backgroundColor != null) {
                        this.backgroundColor = image.backgroundColor;
                    }
                    if (image.backgroundResource != null) {
                        this.backgroundResource = image.backgroundResource;
                    }
                    if (image.position != null) {
                        this.position = image.position;
                    }
                }
            }

            public CoverImage setBackgroundColor(@ColorInt final int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            public CoverImage setBackgroundResource(@DrawableRes final int backgroundResource) {
                this.backgroundResource = backgroundResource;
                return this;
            }

            /**
             * Add flags to set the absolute position of the image.
             * Possible options: {@link Position#TOP}, {@link Position#BOTTOM},
             * {@link Position#START}, {@link Position#END}, {@link Position#CENTER},
             * {@link Position#CENTER_VERTICAL} and {@link Position#CENTER_HORIZONTAL}
             * which can be combined using the {@code +} or the {@code |} operator.
             * For example, `TOP` combined with the `START` is equal to the `TOP + START`
             * equal to `TOP | START`.
             *
             * @param position of the image
             * @return {@link CoverImage}
             * @see Position
             */
            public CoverImage setPosition(int position) {
                this.position = position;
                return this;
            }

            @Override
            protected CoverImage self() {
                return this;
            }

            @IntDef(flag = true, value = {
                    Position.TOP,
                    Position.BOTTOM,
                    Position.START,
                    Position.END,
                    Position.CENTER,
                    Position.CENTER_VERTICAL,
                    Position.CENTER_HORIZONTAL
            })
            @Retention(RetentionPolicy.SOURCE)
            public @interface Position {
                // Each flag is its own bit, so flags combine with | or + without overlap: TOP|END
                // is 0x1|0x8 = 9.
                int TOP = 0x1;
                int BOTTOM = 0x1 << 1;
                int START = 0x1 << 2;
                int END = 0x1 << 3;
                int CENTER = 0x1 << 4;
                int CENTER_VERTICAL = 0x1 << 5;
                int CENTER_HORIZONTAL = 0x1 << 6;
            }
        }

        /**
         * Icon styling: left and right margins from the layout, plus an optional fixed width and
         * height in pixels.
         */
        public static class Icon extends Image<Icon> {

            protected Integer width;
            protected Integer height;

            public Icon() {
                super();
            }

            /**
             * Only the left and right margin attributes are read. Width and height come from
             * dimension attributes and stay null when absent.
             */
            public Icon(@Nullable final TypedArrayWrapper typedArray) {
                super(new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoIconMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoIconMarginRight)
                        .build(typedArray));

                if (typedArray != null) {
                    this.width =
                            typedArray.getDimensionPixelSize2(R.styleable.NativeAdView_avoIconWidth);
                    this.height =
                            typedArray.getDimensionPixelSize2(R.styleable.NativeAdView_avoIconHeight);
                }
            }

            @Override
            protected void applyTo(@NonNull final ImageView imageView) {
                super.applyTo(imageView);

                // The params are fetched and set back only when a size is given. A width of 120 px
                // replaces any layout width, including match_parent or wrap_content.
                if (this.width != null || this.height != null) {
                    final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    if (this.width != null) {
                        layoutParams.width = this.width;
                    }
                    if (this.height != null) {
                        layoutParams.height = this.height;
                    }
                    imageView.setLayoutParams(layoutParams);
                }
            }

            /**
             * Accepts null, which leaves the layout width alone on the next apply.
             */
            public Icon setWidth(final Integer width) {
                this.width = width;
                return self();
            }

            public Icon setHeight(final Integer height) {
                this.height = height;
                return self();
            }

            /**
             * Copies width and height only when they are non-null.
             */
            public void setFields(@Nullable final Icon icon) {
                if (icon != null) {
                    if (icon.width != null) {
                        this.width = icon.width;
                    }
                    if (icon.height != null) {
                        this.height = icon.height;
                    }
                }
            }

            @Override
            protected Icon self() {
                return this;
            }
        }

        /**
         * Call to action styling: text styling and max ems from SizedText, its own four-sided
         * margin, a background, and a default text for an empty view.
         */
        public static class CallToAction extends SizedText<CallToAction> {

            /**
             * Final, so setFields merges values into it instead of replacing it.
             */
            private final Margin margin;

            @Nullable
            private Integer backgroundColor;
            @Nullable
            private Integer backgroundResource;
            @Nullable
            private CharSequence defaultText;
            @StringRes
            @Nullable
            private Integer defaultTextRes;

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            public CallToAction() {
                this.margin = new Margin();
            }

            /**
             * Reads the fields from the xml layout attributes; fields the layout doesn't set stay {@code null}.
             */
            public CallToAction(@Nullable final TypedArrayWrapper typedArray) {
                // The indexes are passed with the shift explained in the SizedText constructor:
                // typeface attribute in textSizeIndex, size in textColorIndex, color in
                // maxLengthEmsIndex, max ems in typefaceIndex.
                super(typedArray, new SizedText.Indexes()
                        .setTextSizeIndex(R.styleable.NativeAdView_avoCallToActionTypeface)
                        .setTextColorIndex(R.styleable.NativeAdView_avoCallToActionTextSize)
                        .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoCallToActionTextColor)
                        .setTypefaceIndex(R.styleable.NativeAdView_avoCallToActionMaxLengthEms));

                this.margin = new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoCallToActionMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoCallToActionMarginRight)
                        .setTop(R.styleable.NativeAdView_avoCallToActionMarginTop)
                        .setBottom(R.styleable.NativeAdView_avoCallToActionMarginBottom)
                        .build(typedArray);

                if (typedArray != null) {
                    this.backgroundColor = typedArray.getColor(
                            R.styleable.NativeAdView_avoCallToActionBackgroundColor);
                    this.backgroundResource = typedArray.getResourceId(
                            R.styleable.NativeAdView_avoCallToActionBackgroundResource);
                    // The layout's default text is a CharSequence; defaultTextRes can only be set
                    // in code.
                    this.defaultText = typedArray.getText(
                            R.styleable.NativeAdView_avoCallToActionDefaultText);
                }
            }

            /**
             * Copies every non-null value, merging the margin side by side.
             */
            @Override
            public void setFields(@Nullable final CallToAction text) {

                if (text != null) {
                    if (text.textColor != null) {
                        this.textColor = text.textColor;
                    }
                    if (text.typeface != null) {
                        this.typeface = text.typeface;
                    }

                    if (text.textSizePixels != null) {
                        this.textSizePixels = text.textSizePixels;
                    }
                    if (text.defaultText != null) {
                        this.defaultText = text.defaultText;
                    }
                    if (text.defaultTextRes != null) {
                        this.defaultTextRes = text.defaultTextRes;
                    }
                    if (text.backgroundColor != null) {
                        this.backgroundColor = text.backgroundColor;
                    }
                    if (text.backgroundResource != null) {
                        this.backgroundResource = text.backgroundResource;
                    }
                    if (text.margin.bottom != null) {
                        this.margin.bottom = text.margin.bottom;
                    }
                    if (text.margin.top != null) {
                        this.margin.top = text.margin.top;
                    }
                    if (text.margin.right != null) {
                        this.margin.right = text.margin.right;
                    }
                    if (text.margin.left != null) {
                        this.margin.left = text.margin.left;
                    }
                }
            }

            @Override
            public void apply(@NonNull final TextView textView) {
                super.apply(textView);

                // Margins go on after the text styling. The view's layout params must be
                // MarginLayoutParams, as Margin.applyTo requires.
                margin.applyTo(textView);

                if (this.backgroundColor != null) {
                    textView.setBackgroundColor(this.backgroundColor);
                }
                if (this.backgroundResource != null) {
                    textView.setBackgroundResource(this.backgroundResource);
                }

                // Defaults only fill an empty view and never replace ad text. A resource id takes
                // precedence over a plain default text when both are set.
                if (TextUtils.isEmpty(textView.getText())) {
                    if (this.defaultTextRes != null) {
                        textView.setText(this.defaultTextRes);
                    } else if (this.defaultText != null) {
                        textView.setText(this.defaultText);
                    }
                }
            }

            @Override
            protected CallToAction self() {
                return this;
            }

            public CallToAction setBackgroundColor(@ColorInt final int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            public CallToAction setBackgroundResource(@DrawableRes final int backgroundResource) {
                this.backgroundResource = backgroundResource;
                return this;
            }

            public CallToAction setMarginLeft(@IntRange(from = 0) int marginPx) {
                margin.left = marginPx;
                return this;
            }

            public CallToAction setMarginRight(@IntRange(from = 0) int marginPx) {
                margin.right = marginPx;
                return this;
            }

            public CallToAction setMarginTop(@IntRange(from = 0) int marginPx) {
                margin.top = marginPx;
                return this;
            }

            public CallToAction setMarginBottom(@IntRange(from = 0) int marginPx) {
                margin.bottom = marginPx;
                return this;
            }

            public CallToAction setMargin(@IntRange(from = 0) int marginPx) {
                margin.setAll(marginPx);
                return this;
            }

            /**
             * In apply, the resource id wins over any CharSequence default.
             */
            public CallToAction setDefaultText(@StringRes final int resId) {
                defaultTextRes = resId;
                return this;
            }

            public CallToAction setDefaultText(@Nullable final CharSequence text) {
                this.defaultText = text;
                return this;
            }
        }

        /**
         * Description styling: SizedText values plus left and right margins.
         */
        public static class Description extends SizedText<Description> {

            private final Margin margin;

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            public Description() {
                this.margin = new Margin();
            }

            /**
             * Reads the fields from the xml layout attributes; fields the layout doesn't set stay {@code null}.
             */
            public Description(@Nullable final TypedArrayWrapper typedArray) {
                // Uses the same shifted indexes as CallToAction. The margins read from the layout
                // cover only left and right.
                super(typedArray, new SizedText.Indexes()
                        .setTextSizeIndex(R.styleable.NativeAdView_avoDescriptionTypeface)
                        .setTextColorIndex(R.styleable.NativeAdView_avoDescriptionTextSize)
                        .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoDescriptionTextColor)
                        .setTypefaceIndex(R.styleable.NativeAdView_avoDescriptionMaxLengthEms));

                this.margin = new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoDescriptionMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoDescriptionMarginRight)
                        .build(typedArray);
            }

            /**
             * Merges the non-null text styling and each non-null margin side.
             */
            public void setFields(@Nullable final Description text) {

                if (text != null) {

                    if (text.textColor != null) {
                        this.textColor = text.textColor;
                    }
                    if (text.typeface != null) {
                        this.typeface = text.typeface;
                    }

                    if (text.textSizePixels != null) {
                        this.textSizePixels = text.textSizePixels;
                    }

                    if (text.margin.bottom != null) {
                        this.margin.bottom = text.margin.bottom;
                    }
                    if (text.margin.top != null) {
                        this.margin.top = text.margin.top;
                    }
                    if (text.margin.right != null) {
                        this.margin.right = text.margin.right;
                    }
                    if (text.margin.left != null) {
                        this.margin.left = text.margin.left;
                    }
                }
            }

            @Override
            public void apply(@NonNull final TextView textView) {
                super.apply(textView);

                // Applies the margin after the text styling. With the no-argument constructor all
                // sides are null and nothing changes.
                margin.applyTo(textView);
            }

            @Override
            Description self() {
                return this;
            }

            public Description setMarginLeft(@IntRange(from = 0) int marginPx) {
                margin.left = marginPx;
                return this;
            }

            public Description setMarginRight(@IntRange(from = 0) int marginPx) {
                margin.right = marginPx;
                return this;
            }
        }

        /**
         * Title styling with only the SizedText values and no margin.
         */
        public static class Title extends SizedText<Title> {

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            public Title() {
            }

            /**
             * Reads the fields from the xml layout attributes; fields the layout doesn't set stay {@code null}.
             */
            public Title(@Nullable final TypedArrayWrapper typedArray) {
                // Same shifted index mapping as the other SizedText slots.
                super(typedArray, new SizedText.Indexes()
                        .setTextSizeIndex(R.styleable.NativeAdView_avoTitleTypeface)
                        .setTextColorIndex(R.styleable.NativeAdView_avoTitleTextSize)
                        .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoTitleTextColor)
                        .setTypefaceIndex(R.styleable.NativeAdView_avoTitleMaxLengthEms));
            }

            /**
             * Copies typeface, size and color when they are non-null.
             */
            public void setFields(@Nullable final Title text) {

                if (text != null) {
                    if (text.textColor != null) {
                        this.textColor = text.textColor;
                    }
                    if (text.typeface != null) {
                        this.typeface = text.typeface;
                    }
                    if (text.textSizePixels != null) {
                        this.textSizePixels = text.textSizePixels;
                    }
                }
            }

            @Override
            Title self() {
                return this;
            }

            @Override
            public void apply(@NonNull final TextView textView) {
                super.apply(textView);
            }
        }

        /**
         * Attribution styling: plain Text values, plus a default text for an empty view.
         */
        public static class AdAttribution extends Text<AdAttribution> {

            @StringRes
            @Nullable
            private Integer defaultTextRes;
            @Nullable
            private CharSequence defaultText;

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            public AdAttribution() {
            }

            /**
             * Reads the fields from the xml layout attributes; fields the layout doesn't set stay {@code null}.
             */
            public AdAttribution(@Nullable final TypedArrayWrapper typedArray) {
                // Plain Text.Indexes, so each setter names the attribute it really holds, unlike
                // the shifted SizedText indexes.
                super(typedArray, new Text.Indexes()
                        .setTypefaceIndex(R.styleable.NativeAdView_avoAdAttributionTypeface)
                        .setTextSizeIndex(R.styleable.NativeAdView_avoAdAttributionTextSize)
                        .setTextColorIndex(R.styleable.NativeAdView_avoAdAttributionTextColor)
                );

                if (typedArray != null) {
                    this.defaultText = typedArray.getText(
                            R.styleable.NativeAdView_avoAdAttributionDefaultText);
                }
            }

            @Override
            public void apply(@NonNull final TextView textView) {
                super.apply(textView);

                // Runs during styling, before renderAdData checks the view, so a default set here
                // takes precedence over the built-in attribution string.
                if (TextUtils.isEmpty(textView.getText())) {
                    if (this.defaultTextRes != null) {
                        textView.setText(this.defaultTextRes);
                    } else if (this.defaultText != null) {
                        textView.setText(this.defaultText);
                    }
                }
            }

            @Override
            AdAttribution self() {
                return this;
            }

            public AdAttribution setDefaultText(@StringRes final int resId) {
                defaultTextRes = resId;
                return this;
            }

            public AdAttribution setDefaultText(@Nullable final CharSequence text) {
                this.defaultText = text;
                return this;
            }

            /**
             * Merges the non-null styling and both default text forms.
             */
            public void setFields(@Nullable final AdAttribution text) {

                if (text != null) {

                    if (text.textColor != null) {
                        this.textColor = text.textColor;
                    }
                    if (text.typeface != null) {
                        this.typeface = text.typeface;
                    }
                    if (text.textSizePixels != null) {
                        this.textSizePixels = text.textSizePixels;
                    }
                    if (text.defaultText != null) {
                        this.defaultText = text.defaultText;
                    }
                    if (text.defaultTextRes != null) {
                        this.defaultTextRes = text.defaultTextRes;
                    }
                }
            }
        }

        /**
         * Rating bar styling: a size Style that picks the star drawables and a per-star size, and
         * the layered progress drawable built from them.
         */
        public static class StarRating {

            /**
             * When null, apply does nothing to the bar.
             */
            Style style;
            /**
             * Cached layered drawable. It is built from the layout in the constructor, otherwise
             * in the first apply, and reused after that.
             */
            private Drawable progressDrawable;

            /**
             * Creates attributes with no fields set; the setters fill them.
             */
            public StarRating() {
            }

            /**
             * Reads the style from the xml layout attributes; it stays {@code null} if the layout doesn't set it.
             */
            public StarRating(@Nullable final TypedArrayWrapper typedArray) {
                if (typedArray != null) {
                    // 0, 1 and 2 pick SMALL, MEDIUM and LARGE, and any other value also picks
                    // SMALL. An absent attribute leaves the style null and builds no drawable.
                    final Integer index =
                            typedArray.getInt(R.styleable.NativeAdView_avoStarRatingStyle);

                    if (index != null) {
                        switch (index) {
                            case 1:
                                this.style = Style.MEDIUM;
                                break;
                            case 2:
                                this.style = Style.LARGE;
                                break;
                            case 0:
                            default:
                                this.style = Style.SMALL;
                                break;
                        }

                        // Built here from the TypedArray's resources, so apply can reuse it
                        // without building it again.
                        this.progressDrawable =
                                createProgressDrawable(typedArray.getResources(), this.style.getIds());
                    }
                }
            }

            /**
             * Eight radii, one x and y pair per corner, all 5 px, in the layout RoundRectShape
             * expects.
             */
            private static final float[] cornerRadii = new float[]{5, 5, 5, 5, 5, 5, 5, 5};

            /**
             * Expects three drawable ids in the order empty, half-filled, filled. The empty star
             * becomes the tiled background, and the other two become clipped layers for secondary
             * progress and progress. The layer ids tell the RatingBar which layer is which.
             */
            private static Drawable createProgressDrawable(
                    @NonNull final Resources resources, @DrawableRes @NonNull final int[] drawableIds) {

                final LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                        createShapeFromDrawable(resources.getDrawable(drawableIds[0])),
                        createClipped(resources.getDrawable(drawableIds[1])),
                        createClipped(resources.getDrawable(drawableIds[2]))
                });
                drawable.setId(0, android.R.id.background);
                drawable.setId(1, android.R.id.secondaryProgress);
                drawable.setId(2, android.R.id.progress);
                return drawable;
            }

            /**
             * A horizontal ClipDrawable anchored at START shows only the share of the tiled stars
             * that matches its level, which the RatingBar sets from the rating. A null drawable
             * gives a null layer.
             */
            private static ClipDrawable createClipped(final Drawable drawable) {
                return drawable == null ? null : new ClipDrawable(
                        createShapeFromBitmap(toBitmap(drawable)), Gravity.START, ClipDrawable.HORIZONTAL);
            }

            /**
             * The bitmap shader repeats horizontally and clamps vertically, so one star image
             * tiles across the row at its own height. A 30 px star on a 150 px wide bar draws five
             * stars.
             */
            private static ShapeDrawable createShapeFromDrawable(final Drawable drawable) {

                if (drawable == null) {
                    return null;
                }

                final ShapeDrawable shapeDrawable =
                        new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
                shapeDrawable.getPaint()
                        .setShader(
                                new BitmapShader(toBitmap(drawable), Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
                return shapeDrawable;
            }

            /**
             * Same rounded, tiled shape as createShapeFromDrawable, for a bitmap that is already
             * available.
             */
            private static ShapeDrawable createShapeFromBitmap(final Bitmap bitmap) {
                final ShapeDrawable shapeDrawable =
                        new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
                shapeDrawable.getPaint().setShader(new BitmapShader(bitmap,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.CLAMP));
                return shapeDrawable;
            }

            /**
             * A bitmap drawable hands back its bitmap directly. Anything else is drawn into a new
             * ARGB_8888 bitmap at its intrinsic size.
             */
            private static Bitmap toBitmap(Drawable drawable) {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        return bitmapDrawable.getBitmap();
                    }
                }

                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();

                // Drawables without an intrinsic size, such as colors reporting -1, get a 1x1
                // bitmap instead of a zero or negative size.
                Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }

            /**
             * Set the desired star rating style.
             *
             * @param style the desired {@link Style} to be used
             * @return this object
             */
            public StarRating setStarRatingStyle(@NonNull final Style style) {
                // apply builds a drawable only when none is cached, so a drawable built before
                // this call is kept.
                this.style = style;
                return this;
            }

            /**
             * Sizes the bar at one star size per star: five stars with a 30 px star size give a
             * 150 by 30 px bar. The width uses the star count the bar has when apply runs.
             */
            public void apply(@NonNull final RatingBar ratingBar) {
                if (this.style != null) {
                    if (this.progressDrawable == null) {
                        this.progressDrawable = createProgressDrawable(ratingBar.getResources(), this.style.getIds());
                    }

                    final ViewGroup.LayoutParams lp = ratingBar.getLayoutParams();
                    final int pixelSize = this.style.getPixelSize(ratingBar.getContext());
                    lp.width = ratingBar.getNumStars() * pixelSize;
                    lp.height = pixelSize;
                    ratingBar.setLayoutParams(lp);
                    ratingBar.setProgressDrawable(this.progressDrawable);
                }
            }

            /**
             * Takes the other object's style and cached drawable when non-null. The drawable is
             * shared by reference, not copied.
             */
            public void setFields(@Nullable final StarRating starRating) {
                if (starRating != null) {
                    if (starRating.style != null) {
                        this.style = starRating.style;
                    }

                    if (starRating.progressDrawable != null) {
                        this.progressDrawable = starRating.progressDrawable;
                    }
                }
            }

            /**
             * Three sizes, each with a dimension resource for one star and three star drawables in
             * empty, half-filled, filled order.
             */
            public enum Style {
                SMALL(R.dimen.avo_nativead_rating_star_small,
                        R.drawable.avo_nativead_star_empty_10dp,
                        R.drawable.avo_nativead_star_half_fill_10dp,
                        R.drawable.avo_nativead_star_fill_10dp),
                MEDIUM(R.dimen.avo_nativead_rating_star_medium,
                        R.drawable.avo_nativead_star_empty_16dp,
                        R.drawable.avo_nativead_star_half_fill_16dp,
                        R.drawable.avo_nativead_star_fill_16dp),
                LARGE(R.dimen.avo_nativead_rating_star_large,
                        R.drawable.avo_nativead_star_empty_22dp,
                        R.drawable.avo_nativead_star_half_fill_22dp,
                        R.drawable.avo_nativead_star_fill_22dp);

                @DimenRes
                private final int dimenRes;
                @DrawableRes
                @NonNull
                private final int[] drawableIds;

                /**
                 * Varargs keep the three ids in declaration order, which createProgressDrawable
                 * relies on.
                 */
                Style(final int dimenRes, final int... drawableIds) {
                    this.dimenRes = dimenRes;
                    this.drawableIds = drawableIds;
                }

                @DrawableRes
                @NonNull
                public int[] getIds() {
                    // Returns the internal array itself, so callers must not modify it.
                    return this.drawableIds;
                }

                /**
                 * Resolves the star dimension to whole pixels for the context's density.
                 */
                @Dimension
                public int getPixelSize(@NonNull final Context context) {
                    return context.getResources().getDimensionPixelSize(this.dimenRes);
                }
            }
        }
    }
}
