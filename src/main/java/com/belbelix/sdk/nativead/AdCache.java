package com.belbelix.sdk.nativead;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads handed out so far, so a new request can reuse one that fits it.
 */
class AdCache {

    private final List<Ad> ads = new ArrayList<>();

    /**
     * @return the first ad of the ad unit the validator accepts, or null
     */
    synchronized Ad get(String adUnitId, AdSourceValidator<?> validator) {
        for (Ad ad : ads) {
            // The list keeps insertion order, so among ads of the same unit that the validator
            // accepts, the oldest one wins.
            if (ad.getAdUnitId().equals(adUnitId) && validator.isValid(ad)) {
                return ad;
            }
        }
        return null;
    }

    synchronized void add(Ad ad) {
        ads.add(ad);
    }

    synchronized void remove(Ad ad) {
        ads.remove(ad);
    }
}
