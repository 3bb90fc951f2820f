// Stand-in for the Branch SDK's io.branch.indexing.BranchUniversalObject: the short link is built
// locally from the object's values and the link properties, and handed to the listener.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    private String title;
    private String description;
    private String imageUrl;
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener callback) {
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(context.getPackageName() + ".app.link").path("/");
        appendIfSet(builder, "~feature", linkProperties.getFeature());
        appendIfSet(builder, "~channel", linkProperties.getChannel());
        appendIfSet(builder, "$og_title", title);
        appendIfSet(builder, "$og_description", description);
        appendIfSet(builder, "$og_image_url", imageUrl);
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            appendIfSet(builder, entry.getKey(), entry.getValue());
        }
        callback.onLinkCreate(builder.build().toString(), null);
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
