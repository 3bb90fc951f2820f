/*
 * Gives the ClickThrough element its own UrlElement type. Its builder reads one from the parser
 * under the fixed tag name or copies an existing instance, and its build(url, id) hook creates
 * ClickThrough objects, which is what lets VideoClicks cast the result of create() to
 * ClickThrough.
 */
package com.belbelix.sdk.vast.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ClickThrough extends UrlElement {

    private ClickThrough(String url, String id) {
        super(url, id);
    }

    ClickThroughBuilder toBuilder() {
        return new ClickThroughBuilder(this);
    }


    static class ClickThroughBuilder extends UrlElementBuilder {

        ClickThroughBuilder(ClickThrough clickThrough) {
            super(clickThrough);
        }

        ClickThroughBuilder(XmlPullParser parser)
                throws IOException, XmlPullParserException {
            super(parser, "ClickThrough");
        }

        protected ClickThrough buildClickThrough(String url, String id) {
            return new ClickThrough(url, id);
        }

        @Override
        protected UrlElement build(String url, String id) {
            return buildClickThrough(url, id);
        }
    }
}
