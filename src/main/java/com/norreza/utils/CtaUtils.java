/*
 * Turns a call-to-action label into localized text: a fixed map from upper-case English labels to
 * string resource ids is filled once when the class loads, resolveCtaText trims the label and
 * looks it up, and labels without an entry pass through unchanged.
 */
package com.norreza.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.R;

import java.util.HashMap;

public class CtaUtils {

    /**
     * Keys must match exactly after trimming, including case, so "Sign Up" finds no entry while
     * "SIGN UP" does.
     */
    private static HashMap<String, Integer> ctaLabelResIds;

    static {
        ctaLabelResIds = new HashMap<>();
        ctaLabelResIds.put("LIKE US ON FACEBOOK", R.string.dt_facebook);
        ctaLabelResIds.put("SUBSCRIBE", R.string.dt_subscribe);
        ctaLabelResIds.put("VISIT SITE", R.string.dt_visit_site);
        ctaLabelResIds.put("VISIT ESTORE", R.string.dt_visit_estore);
        ctaLabelResIds.put("LEARN MORE", R.string.dt_learn_more);
        ctaLabelResIds.put("DISCOVER", R.string.dt_discover);
        ctaLabelResIds.put("FIND OUT MORE", R.string.dt_find_more);
        ctaLabelResIds.put("SIGN UP", R.string.dt_sign_up);
        ctaLabelResIds.put("REQUEST SAMPLE", R.string.dt_req_sample);
        ctaLabelResIds.put("DONATE NOW", R.string.dt_donate_now);
        ctaLabelResIds.put("GET FREE SAMPLE", R.string.dt_free_sample);
        ctaLabelResIds.put("RATE US", R.string.dt_rate_us);
        ctaLabelResIds.put("WRITE A REVIEW", R.string.dt_review);
        ctaLabelResIds.put("FOLLOW ME", R.string.dt_follow_me);
        ctaLabelResIds.put("LIKE ON YOUTUBE", R.string.dt_like_youtube);
        ctaLabelResIds.put("WATCH YOUTUBE VIDEO", R.string.dt_watch_youtube);
    }

    /**
     * Null or empty input yields the localized visit-site text and logs an error; a label with no
     * entry, such as " Shop now ", comes back trimmed as "Shop now".
     */
    public static String resolveCtaText(Context context, String cta) {
        if (!StringUtility.isNullOrEmptyString(cta)) {
            cta = cta.trim();
            String localizedTag = CtaUtils.lookupCtaLabel(context, cta);
            return StringUtility.isNullOrEmptyString(localizedTag) ? cta : localizedTag;
        } else {
            cta = context.getString(R.string.dt_visit_site);
            Crashlytics.log(Log.ERROR, "DriveCampaignHelper", "CTA is null. Fallback to default string");
        }
        return cta;
    }

    /**
     * Returns an empty string for an unknown label, which resolveCtaText treats as no match.
     */
    private static String lookupCtaLabel(Context context, String cta) {
        if (ctaLabelResIds.get(cta) != null) {
            return context.getString(ctaLabelResIds.get(cta));
        }
        return "";
    }
}
