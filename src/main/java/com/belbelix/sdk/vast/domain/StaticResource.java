/*
 * Turns a StaticResource element into HTML that displays it. The Builder reads the creativeType
 * MIME attribute and the element text. The parser maps a JavaScript MIME type or one of four image
 * types to a CreativeType, and build returns null when the content is empty or the type
 * unsupported. toHtml fills the type's template with the HTML-encoded content.
 */
package com.belbelix.sdk.vast.domain;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class StaticResource {

    final CreativeType creativeType;
    final String content;

    StaticResource(String content, CreativeType creativeType) {
        this.content = content;
        this.creativeType = creativeType;
    }

    String toHtml() {
        return creativeType.format(content);
    }

    Builder toBuilder() {
        return new Builder(this);
    }

    static class Builder {

        private final CreativeType creativeType;
        private final String content;

        Builder(StaticResource resource) {
            creativeType = resource.creativeType;
            content = resource.content;
        }

        Builder(XmlPullParser parser) throws IOException, XmlPullParserException {

            parser.require(XmlPullParser.START_TAG, null, "StaticResource");
            // A MIME type outside the listed ones yields null here, which makes build return null.
            creativeType = new CreativeType.CreativeTypeParser(parser.getAttributeValue(null, "creativeType")).parse();
            content = XmlHelper.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "StaticResource");
        }

        StaticResource build() {

            if (TextUtils.isEmpty(content)) {
                return null;
            }

            if (creativeType == null) {
                return null;
            }

            return new StaticResource(content, creativeType);
        }
    }

    enum CreativeType {
        JAVASCRIPT("<script src=\"%s\"></script>"),
        /**
         * The doubled percent signs come out as a literal % after String.format, so the image
         * spans 100% of the width.
         */
        IMAGE("<html><body style=\"margin:0;padding:0\"><img src=\"%s\" width=\"100%%\" style=\"max-width:100%%;max-height:100%%;\"/></body></html>");

        private final String template;

        CreativeType(String template) {
            this.template = template;
        }

        String format(String url) {
            // The URL is HTML-encoded because it is placed inside a src attribute; "a.png?x=1&y=2"
            // is inserted as "a.png?x=1&amp;y=2".
            return String.format(template, TextUtils.htmlEncode(url));
        }

        static class CreativeTypeParser {

            private static final Collection<String> imageTypes = Arrays.asList(
                    "image/jpeg",
                    "image/png",
                    "image/bmp",
                    "image/gif"
            );

            final String mimeType;

            CreativeTypeParser(String mimeType) {
                this.mimeType = mimeType;
            }

            CreativeType parse() {

                if (TextUtils.isEmpty(mimeType)) {
                    return null;
                }

                // Comparisons are exact and case-sensitive, so "image/JPEG" or "image/jpg" are not
                // recognised.
                if ("application/x-javascript".equals(mimeType)) {
                    return JAVASCRIPT;
                }

                if (imageTypes.contains(mimeType)) {
                    return IMAGE;
                }

                return null;
            }
        }
    }
}
