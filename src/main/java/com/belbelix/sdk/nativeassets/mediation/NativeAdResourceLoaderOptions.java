/*
 * Holds three flags that tell the native ad resource loader whether to prefetch the icon, the main
 * image and the ad-choice icon. DEFAULT turns all three on. equals and hashCode compare only the
 * flags, so two instances with the same choices act as the same key.
 */
package com.belbelix.sdk.nativeassets.mediation;

import androidx.annotation.Keep;

/**
 * Defines which resources should be loaded for this native ad.
 * User can provide his own configuration to prevent media caching.
 */
@Keep
@SuppressWarnings("WeakerAccess")
public class NativeAdResourceLoaderOptions {

    /**
     * The fields are final, so this shared instance with every flag true cannot be changed by
     * anyone who receives it.
     */
    public static final NativeAdResourceLoaderOptions DEFAULT =
            new NativeAdResourceLoaderOptions(true, true, true);

    public final boolean prefetchIcon;

    public final boolean prefetchImage;

    public final boolean prefetchAdChoiceIcon;

    public NativeAdResourceLoaderOptions(boolean prefetchIcon, boolean prefetchImage, boolean prefetchAdChoiceIcon) {
        this.prefetchIcon = prefetchIcon;
        this.prefetchImage = prefetchImage;
        this.prefetchAdChoiceIcon = prefetchAdChoiceIcon;
    }

    @Override
    public int hashCode() {
        // Folds the flags as base-31 digits. For (true, false, true) the result goes 1, then
        // 31*1+0 = 31, then 31*31+1 = 962, and each of the eight combinations gives a distinct
        // value.
        int result = (prefetchIcon ? 1 : 0);
        result = 31 * result + (prefetchImage ? 1 : 0);
        result = 31 * result + (prefetchAdChoiceIcon ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a base instance even
        // when the flags agree.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        NativeAdResourceLoaderOptions options = (NativeAdResourceLoaderOptions) obj;

        if (prefetchIcon != options.prefetchIcon) return false;
        if (prefetchImage != options.prefetchImage) return false;
        if (prefetchAdChoiceIcon != options.prefetchAdChoiceIcon) return false;

        return true;
    }
}
