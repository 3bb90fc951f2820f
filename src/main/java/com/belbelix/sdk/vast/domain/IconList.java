/*
 * Collects Icon builders from an Icons element, from an existing list, or one at a time, and turns
 * them into icons. build() returns an empty list instead of null when there are none. It leaves
 * out builders that return null, so the result can be shorter than the number of Icon elements.
 */
package com.belbelix.sdk.vast.domain;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class IconList {

    static class IconListBuilder {
        @Nullable
        private List<Icon.Builder> icons;

        /**
         * Leaves the list null, so build returns an empty list until icons are added.
         */
        IconListBuilder() {
        }

        IconListBuilder(List<Icon> icons) {
            this.icons = new ArrayList<>(icons.size());
            for (Icon icon : icons) {
                this.icons.add(icon.newBuilder());
            }
        }

        /**
         * Expects the parser on the Icons start tag, and relies on Icon.Builder and skipElement
         * each consuming a whole child element before the next loop test.
         */
        IconListBuilder(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "Icons");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Icon".equalsIgnoreCase(name)) {
                    if (icons == null) {
                        icons = new ArrayList<>();
                    }
                    icons.add(new Icon.Builder(parser));
                } else {
                    XmlHelper.skipElement(parser);
                }
            }
        }

        /**
         * Used by LinearBuilder.mergeWrapper to append a wrapper's icons after the inline
         * creative's own icons.
         */
        IconListBuilder addIcon(Icon.Builder icon) {
            if (icons == null) {
                icons = new ArrayList<>();
            }
            icons.add(icon);
            return this;
        }

        List<Icon> build() {
            if (icons == null || icons.isEmpty()) {
                return Collections.emptyList();
            }
            List<Icon> buildIcons = new ArrayList<>(icons.size());

            for (Icon.Builder builder : icons) {
                Icon icon = builder.build();
                if (icon != null) {
                    buildIcons.add(icon);
                }
            }
            return buildIcons;
        }
    }
}
