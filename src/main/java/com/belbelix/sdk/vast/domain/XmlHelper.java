/*
 * Static helpers that the VAST element builders share for stepping an XmlPullParser through
 * elements. They read trimmed element text, parse boolean, integer and H:M:S time attributes, skip
 * whole subtrees, and create a parser positioned on the root start tag. The element readers expect
 * the parser on a START_TAG and leave it on the matching END_TAG, which keeps the builders' child
 * loops aligned.
 */
package com.belbelix.sdk.vast.domain;

import android.util.Xml;

import com.belbelix.sdk.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class XmlHelper {

    static String readElementText(XmlPullParser parser, String elementName)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, elementName);
        // The END_TAG check below fails if the element contained a child element instead of plain
        // text.
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, elementName);
        return result;
    }

    static String readText(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String result = null;
        // For an empty element, next() returns the END_TAG directly, giving null with the parser
        // already on it. Otherwise the text is trimmed and nextTag() moves to the END_TAG.
        if (parser.next() == XmlPullParser.TEXT) {
            final String text = parser.getText();
            if (text != null) {
                result = text.trim();
            }
            parser.nextTag();
        }
        return result;
    }

    static Boolean readBooleanAttribute(XmlPullParser parser, String name) {
        try {
            final String value = parser.getAttributeValue(null, name);
            // parseBoolean treats a null value as false, so an absent attribute gives FALSE rather
            // than null.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    static Integer readIntAttribute(XmlPullParser parser, String name) {
        Integer result = null;
        try {
            final String value = parser.getAttributeValue(null, name);
            // An absent or non-numeric attribute makes parseInt throw, and the result stays null.
            result = Integer.parseInt(value);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    static Integer readTimeAttribute(XmlPullParser parser, String name) {
        final String timeValue = parser.getAttributeValue(null, name);
        if (timeValue == null) {
            return null;
        }

        final String[] components = timeValue.split(":");
        if (components.length != 3) {
            return null;
        }

        final int hours = Integer.parseInt(components[0]);
        final int minutes = Integer.parseInt(components[1]);
        final float seconds = Float.parseFloat(components[2]);
        // For example, "01:02:03.5" gives 3600000 + 120000 + 3500 = 3723500 milliseconds; a value
        // without exactly two colons gives null.
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + ((int) (seconds * 1000));
    }

    static void skipElement(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the elements still open from the current start tag. For <a><b/></a> it
        // reaches 2 at <b>, 1 at its end, and 0 at </a>, where the parser is left.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;
            }
        }
    }

    static XmlPullParser newPullParser(InputStream input)
            throws IOException, XmlPullParserException {
        // The document is read whole and checked first: in a truncated one the element loops
        // would spin at END_DOCUMENT, which the parser returns with elements still open.
        final byte[] bytes = IOUtils.readBytes(input);
        final XmlPullParser check = Xml.newPullParser();
        check.setInput(new ByteArrayInputStream(bytes), null);
        while (check.next() != XmlPullParser.END_DOCUMENT) {
        }
        if (check.getDepth() != 0) {
            throw new XmlPullParserException("Unexpected end of document");
        }
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, getName() returns names as written, including any prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(bytes), null);
        // Moves to the root element's start tag, so callers can begin with a require on it.
        parser.nextTag();
        return parser;
    }
}
