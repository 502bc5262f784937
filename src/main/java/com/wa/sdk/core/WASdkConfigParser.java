/*
 * Turns the SDK config XML stream into a WASdkConfig by walking pull-parser events. The sdk
 * element creates the config, each platform element sets the current platform until its end tag,
 * and each component element inside it is added under that platform. The stream is closed whether
 * parsing succeeds or throws.
 */
package com.wa.sdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the SDK config:
 * <pre>
 * &lt;sdk version="..."&gt;
 *     &lt;platform name="GOOGLE"&gt;
 *         &lt;component module="PAY" class="com.wa.sdk.gg.pay.WAGGPay"/&gt;
 *     &lt;/platform&gt;
 * &lt;/sdk&gt;
 * </pre>
 */
public final class WASdkConfigParser {

    private WASdkConfigParser() {
    }

    public static WASdkConfig parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            WASdkConfig config = null;
            String platform = null;
            // Only start tags named sdk, platform or component do anything; other elements are
            // skipped, and a later sdk element replaces the config built so far.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("sdk".equals(tag)) {
                        String version = parser.getAttributeValue(null, "version");
                        config = new WASdkConfig(version == null ? WASdkProperties.VALUE_UNKNOWN : version);
                    } else if ("platform".equals(tag)) {
                        platform = require(parser, "name");
                    } else if ("component".equals(tag)) {
                        // A component before any sdk element, or outside a platform element
                        // (platform is cleared at each platform end tag), fails the whole parse.
                        if (config == null || platform == null) {
                            throw new XmlPullParserException("component outside sdk/platform", parser, null);
                        }
                        config.addComponent(new WAComponent(platform, require(parser, "module"),
                                require(parser, "class")));
                    }
                } else if (event == XmlPullParser.END_TAG && "platform".equals(parser.getName())) {
                    platform = null;
                }
            }
            if (config == null) {
                throw new XmlPullParserException("no sdk element");
            }
            return config;
        } finally {
            in.close();
        }
    }

    /**
     * Returns the attribute trimmed; an absent, empty or whitespace-only value throws with the
     * attribute and tag in the message, e.g. missing attribute class of <component>.
     */
    private static String require(XmlPullParser parser, String attribute) throws XmlPullParserException {
        String value = parser.getAttributeValue(null, attribute);
        if (value == null || value.trim().length() == 0) {
            throw new XmlPullParserException("missing attribute " + attribute + " of <" + parser.getName() + ">",
                    parser, null);
        }
        return value.trim();
    }
}
