/*
 * Models a URL element read from a CustomClick tag, with an optional id. Its builder reuses
 * UrlElementBuilder for parsing and copying and supplies only the concrete constructor, so a
 * missing URL makes create() return null.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class CustomClick extends UrlElement {

    private CustomClick(String url, String id) {
        super(url, id);
    }

    CustomClickBuilder toBuilder() {
        return new CustomClickBuilder(this);
    }


    static class CustomClickBuilder extends UrlElementBuilder {

        CustomClickBuilder(CustomClick customClick) {
            super(customClick);
        }

        CustomClickBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            super(parser, "CustomClick");
        }

        protected CustomClick buildCustomClick(String url, String id) {
            return new CustomClick(url, id);
        }

        /**
         * This is the hook UrlElementBuilder.create calls once the URL is known to be non-null.
         */
        @Override
        protected UrlElement build(String url, String id) {
            return buildCustomClick(url, id);
        }
    }
}
