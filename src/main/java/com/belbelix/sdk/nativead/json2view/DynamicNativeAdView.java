package com.belbelix.sdk.nativead.json2view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.belbelix.sdk.json2view.DynamicLayoutTemplate;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.NativeAdView;

import org.json.JSONObject;

/**
 * Native Ad adView suitable for displaying native ad with dynamic layout templates.
 */
@Keep
public class DynamicNativeAdView extends NativeAdView {

  /**
   *  Builder that creates {@link DynamicNativeAdView} instances
   */
  public final static Builder BUILDER = new Builder() {
    // Each call makes a new view bound to the given parent, which later inflation uses.
    @Override
    public NativeAdView createAdView(Context context, ViewGroup parentView) {
      return new DynamicNativeAdView(context, parentView);
    }
  };

  private static class ViewHolder {

    @DynamicViewId(id = "native_ad_icon")
    public ImageView iconView;

    @DynamicViewId(id = "native_ad_media_container")
    public ViewGroup mediaContainerView;

    @DynamicViewId(id = "native_ad_image")
    public ImageView coverImageView;

    @DynamicViewId(id = "native_ad_text")
    public TextView textView;

    @DynamicViewId(id = "native_ad_title")
    public TextView titleView;

    @DynamicViewId(id = "native_ad_call_to_action")
    public TextView callToActionView;

    @DynamicViewId(id = "native_ad_star_rating")
    public RatingBar starRatingView;

    @DynamicViewId(id = "native_ad_choices_container")
    public ViewGroup adChoiceContainerView;

    @DynamicViewId(id = "native_ad_choices_icon")
    public ImageView adChoiceIconView;

    @DynamicViewId(id = "native_ad_attribution")
    public TextView adAttributionView;

    // public so the holder can be instantiated reflectively
    public ViewHolder() {}
  }


  private ViewGroup parent;

  //-------------------------------------------------------------------
  // public
  //-------------------------------------------------------------------
  /**
   * Constructor
   *
   * @param context {@link Context} object
   */
  public DynamicNativeAdView(Context context) {
    super(context);
  }

  /**
   * Constructor
   *
   * @param context {@link Context} object
   * @param attrs {@link AttributeSet} object
   */
  public DynamicNativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Constructor
   *
   * @param context {@link Context} object
   * @param attrs {@link AttributeSet} object
   * @param defStyleAttr id of style
   */
  public DynamicNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Constructor
   *
   * @param context {@link Context} object
   * @param parent parent's {@link ViewGroup}
   */
  public DynamicNativeAdView(Context context, ViewGroup parent) {
    // Only this constructor sets parent; with the others, inflation runs with a null parent.
    super(context);
    this.parent = parent;
  }

  /**
   * Inflate this view with specified template.
   *
   * @param context {@link Context} object
   * @param template {@link DynamicLayoutTemplate} object
   */
  public void inflate(Context context, DynamicLayoutTemplate template) {
    // A separate layout can be chosen per orientation, read from the current configuration at
    // inflate time. Rotating afterwards does not re-inflate.
    final JSONObject templateData =
        template.getLayout(context.getResources().getConfiguration().orientation);
    // A template with no layout for this orientation leaves the view empty; only an error is
    // logged.
    if (templateData == null) {
      Logger.error("No template found for DynamicNativeAdView");
      return;
    }

    inflate(context, templateData);
  }

  private void inflate(Context context, JSONObject viewModel) {
    // The inflater builds a throwaway NativeAdView from the JSON, attached against parent. It tags
    // that view with a ViewHolder whose annotated fields hold the views matching each
    // DynamicViewId.
    final View view = DynamicViewInflater.createView(context, viewModel, parent, ViewHolder.class);
    // A root that is not a NativeAdView, or a missing holder tag, means the template did not
    // describe a usable ad layout. This view is then left without children or bound subviews.
    if (!(view instanceof NativeAdView) || !(view.getTag() instanceof ViewHolder)) {
      Logger.error("Fail to create DynamicNativeView");
      return;
    }

    final NativeAdView nativeAdView = (NativeAdView) view;

    // This view takes the inflated root's place, so it copies the root's layout params before
    // adopting its children.
    this.setLayoutParams(nativeAdView.getLayoutParams());
    for (int i = 0, len = nativeAdView.getChildCount(); i < len; ++i) {
      final View child = nativeAdView.getChildAt(0);
      if (child != null) {
        // A view can have only one parent, so each child is detached from the temporary root
        // before being added here.
        nativeAdView.removeView(child);
        addView(child);
      }
    }

    // Holder fields whose id is absent from the template stay null and are passed on as null.
    final ViewHolder viewHolder = (ViewHolder) view.getTag();
    this.setIconView(viewHolder.iconView);
    this.setMediaContainerView(viewHolder.mediaContainerView);
    this.setCoverImageView(viewHolder.coverImageView);
    this.setTextView(viewHolder.textView);
    this.setTitleView(viewHolder.titleView);
    this.setCallToActionView(viewHolder.callToActionView);
    this.setStarRatingView(viewHolder.starRatingView);
    this.setAdChoiceContainerView(viewHolder.adChoiceContainerView);
    this.setAdChoiceIconView(viewHolder.adChoiceIconView);
    this.setAdAttributionView(viewHolder.adAttributionView);
  }
}
