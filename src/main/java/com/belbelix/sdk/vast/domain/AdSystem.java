/*
 * Holds an AdSystem element's name text and optional version attribute. Its builder either reads
 * them from the parser or copies an existing instance, and build() gives null when no name was
 * read.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AdSystem {

    final String version;

    final String systemName;

    private AdSystem(String systemName, String version) {
        this.systemName = systemName;
        this.version = version;
    }

    AdSystemBuilder toBuilder() {
        return new AdSystemBuilder(this);
    }

    static class AdSystemBuilder {

        private final String version;
        private final String systemName;

        private AdSystemBuilder(AdSystem adSystem) {
            version = adSystem.version;
            systemName = adSystem.systemName;
        }

        AdSystemBuilder(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "AdSystem");
            // Attributes are readable only while the parser sits on the start tag, so the version
            // is taken before readText advances past it.
            version = parser.getAttributeValue(null, "version");
            systemName = XmlHelper.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "AdSystem");
        }

        AdSystem build() {
            // An empty element leaves systemName null, and AbstractAd.create() then drops the
            // whole ad.
            if (systemName == null) {
                return null;
            } else {
                return new AdSystem(systemName, version);
            }
        }
    }
}
