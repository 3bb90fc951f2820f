/*
 * Checks whether an already-initialized native ad can be reused with a given context, view builder
 * and view attributes. isValid casts any Ad to NativeAd and passes it to isCompatible.
 * isCompatible compares each setting by reference identity. The context must be the same instance,
 * while the builder and the attributes only conflict when both sides are non-null and differ. The
 * first mismatch logs a warning and returns false.
 */
package com.belbelix.sdk.nativead.validators;

import android.content.Context;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdView;

/**
 * Native Ad Validator class.
 */
public class NativeAdValidator implements AdSourceValidator<NativeAd> {

  private final Context context;
  private final NativeAdView.Builder adViewBuilder;
  private final NativeAdView.Attributes adViewAttributes;

  /**
   * Constructor
   *
   * @param context           context the ad is expected to be initialized with
   * @param adViewBuilder     adViewBuilder to be used
   * @param adViewAttributes  adViewAttributes to be used
   */
  public NativeAdValidator(Context context,
      NativeAdView.Builder adViewBuilder,
      NativeAdView.Attributes adViewAttributes) {
    this.context = context;
    this.adViewBuilder = adViewBuilder;
    this.adViewAttributes = adViewAttributes;
  }


  @Override
  public boolean isValid(Ad ad) {
    // The cast throws ClassCastException if an Ad that is not a NativeAd is passed.
    return isCompatible((NativeAd) ad);
  }


  public boolean isCompatible(NativeAd nativeAd) {
    // compare context instances
    if (nativeAd.getContext() != this.context) {
      Logger.warn(
          "Ad is already initialized for different context. "
              + "Possible memory leak may occur.");
      return false;
    }

    // A null on either side never rejects, so an ad with no builder passes against a validator
    // that has one.
    if (nativeAd.getAdViewBuilder() != null &&
        this.adViewBuilder != null &&
        nativeAd.getAdViewBuilder() != this.adViewBuilder) {
      Logger.warn("Ad is already initialized with different NativeAdView.Builder.");
      return false;
    }

    if (nativeAd.getAdViewAttributes() != null &&
        this.adViewAttributes != null &&
        nativeAd.getAdViewAttributes() != this.adViewAttributes) {
      Logger.warn("Ad is already initialized with different NativeAdView.Attributes.");
      return false;
    }

    return true;
  }

}
