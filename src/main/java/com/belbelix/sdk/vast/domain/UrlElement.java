/*
 * Base class for elements whose text content is a URL, with an optional id attribute. Its builder
 * reads both values from a tag with a given name, or copies them from an existing element.
 * create() returns null when no URL is present and otherwise delegates to the subclass's build.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class UrlElement {
    final String url;
    final String id;

    protected UrlElement(String url, String id) {
        this.url = url;
        this.id = id;
    }

    static abstract class UrlElementBuilder<T extends UrlElementBuilder<T, R>, R extends UrlElement> {
        @Nullable
        private final String url;
        @Nullable
        private final String id;

        UrlElementBuilder(UrlElement element) {
            this.url = element.url;
            this.id = element.id;
        }

        /**
         * The parser must be on the start tag with the given name. After readText it must be on
         * the matching end tag, which the second require enforces.
         */
        UrlElementBuilder(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, name);
            id = parser.getAttributeValue(null, "id");
            url = XmlHelper.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, name);
        }

        /**
         * A null URL yields no element, so list builders such as ImpressionList drop it.
         */
        R create() {
            if (url == null) {
                return null;
            }
            return build(url, id);
        }

        protected abstract R build(String url, String id);
    }


}
