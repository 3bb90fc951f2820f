/*
 * Shared base for API requests that carry an ad unit id, ad type, ad network id, mediation token
 * and a set of adapter names. Fluent with-setters fill the public fields and return the concrete
 * subclass through self(), so chained calls keep the subclass type. The fields travel through a
 * Parcel in one fixed order. build() checks the required fields and then asks the subclass to
 * create its typed Payload.
 */
package com.belbelix.sdk.network;

import android.os.Parcel;
import android.text.TextUtils;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.utils.ParcelUtils;

import java.util.Collections;
import java.util.Set;

/**
 * Base api request
 *
 * @param <TRequest>    The request implementing this
 * @param <TPayload>    the send able object
 */
public abstract class BaseApiRequest<TRequest extends BaseApiRequest<TRequest, TPayload>,
        TPayload extends BaseApiRequest.Payload>
        extends Request {

    /**
     * build() produces a payload only when all three of these strings are non-empty.
     */
    public String adUnitId, mediationToken, adNetworkId;

    /**
     * Optional; build() replaces null with an empty set.
     */
    public Set<String> availableAdapters;

    public AdType adType;

    BaseApiRequest() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: ad unit id, adapters, type
     * name, network id, token. Changing one side without the other shifts every later value. The
     * ad type travels as its enum name and is restored through AdType.parse.
     */
    BaseApiRequest(Parcel in) {
        adUnitId = ParcelUtils.readString(in);
        availableAdapters = ParcelUtils.readStringSet(in);
        adType = AdType.parse(ParcelUtils.readString(in));
        adNetworkId = ParcelUtils.readString(in);
        mediationToken = ParcelUtils.readString(in);
    }

    /**
     * sets the ad unit id. required
     *
     * @param adUnitId the zone id
     * @return builder
     */
    public TRequest withAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
        return self();
    }

    /**
     * sets the available adapters. optional
     *
     * @param availableAdapters the avaiable adapters
     * @return builder
     */
    public TRequest withAvailableAdapters(final Set<String> availableAdapters) {
        this.availableAdapters = availableAdapters;
        return self();
    }

    /**
     * sets a banner type. required
     *
     * @param bannerType the banner type
     * @return builder
     */
    public TRequest withBannerType(final AdType bannerType) {
        this.adType = bannerType;
        return self();
    }

    /**
     * sets the adNetworkId. required
     *
     * @param adNetworkId the ad network id
     * @return builder
     */
    public TRequest withAdNetworkId(final String adNetworkId) {
        this.adNetworkId = adNetworkId;
        return self();
    }

    /**
     * sets the mediation token. required
     *
     * @param mediationToken the mediation token
     * @return builder
     */
    public TRequest withMediationToken(final String mediationToken) {
        this.mediationToken = mediationToken;
        return self();
    }

    /**
     * Every with-setter returns what this returns, which is how chaining keeps the concrete
     * request type.
     */
    abstract TRequest self();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeString(dest, adUnitId);
        ParcelUtils.writeStringSet(dest, availableAdapters);
        // Writes the enum name, or null when no type is set, to match the parse on read.
        ParcelUtils.writeString(dest, adType == null ? null : adType.name());
        ParcelUtils.writeString(dest, adNetworkId);
        ParcelUtils.writeString(dest, mediationToken);
    }

    /**
     * Logs a warning and returns null at the first missing required field, checked in the order ad
     * unit id, ad type, mediation token, ad network id. For example, an empty ad unit id returns
     * null before ad type is looked at, so callers must handle a null result.
     */
    TPayload build() {

        if (TextUtils.isEmpty(adUnitId)) {
            Logger.warn("BaseApiRequest | [adUnitId] is empty");
            return null;
        }

        if (adType == null) {
            Logger.warn("BaseApiRequest | [adType] is empty");
            return null;
        }

        if (TextUtils.isEmpty(mediationToken)) {
            Logger.warn("BaseApiRequest | [mediationToken] is empty");
            return null;
        }

        if (TextUtils.isEmpty(adNetworkId)) {
            Logger.warn("BaseApiRequest | [adNetworkId] is empty");
            return null;
        }
        // The empty set is written back into the field, so the request keeps it after build.
        if (availableAdapters == null) {
            availableAdapters = Collections.emptySet();
        }
        return createPayload(adUnitId, availableAdapters, adType, mediationToken, adNetworkId);
    }

    /**
     * Receives only fields that build() has validated, and availableAdapters is never null here.
     */
    protected abstract TPayload createPayload(String adUnitId,
                                              Set<String> availableAdapters,
                                              AdType adType,
                                              String mediationToken,
                                              String adNetworkId);

    /**
     * Snapshot of the validated request fields, held in final fields, that concrete payload types
     * extend.
     */
    static abstract class Payload {
        final String adUnitId, adNetworkId, mediationToken;

        final Set<String> availableAdapters;

        final AdType adType;

        Payload(String adUnitId, Set<String> availableAdapters, AdType adType,
                String adNetworkId, String mediationToken) {
            this.adUnitId = adUnitId;
            this.availableAdapters = availableAdapters;
            this.adType = adType;
            this.adNetworkId = adNetworkId;
            this.mediationToken = mediationToken;
        }
    }
}
