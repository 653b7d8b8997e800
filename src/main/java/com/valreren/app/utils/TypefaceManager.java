package com.valreren.app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's fonts, described by res/xml/fonts.xml:
 * <pre>
 * &lt;familyset&gt;
 *   &lt;family&gt;
 *     &lt;nameset&gt;&lt;name&gt;sans&lt;/name&gt;...&lt;/nameset&gt;
 *     &lt;fileset&gt;&lt;file&gt;fonts/Some.ttf&lt;/file&gt;&lt;/fileset&gt;
 *   &lt;/family&gt;
 * &lt;/familyset&gt;
 * </pre>
 * Every name of a family maps to its asset file (the first one when several are listed); the first
 * family is the default. Typefaces are loaded from the assets on first use and kept.
 */
public class TypefaceManager {

    private static AssetManager assets;
    private static final Map<String, String> files = new HashMap<String, String>();
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
    private static String defaultFile;

    public static synchronized void initialize(Context context, int xmlResId) {
        assets = context.getApplicationContext().getAssets();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            List<String> names = new ArrayList<String>();
            String file = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("family".equals(tag)) {
                        names.clear();
                        file = null;
                    }
                } else if (event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
                    if ("name".equals(tag)) {
                        names.add(parser.getText().trim().toLowerCase(Locale.US));
                    } else if ("file".equals(tag) && file == null) {
                        file = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("family".equals(parser.getName()) && file != null) {
                        for (String name : names) {
                            files.put(name, file);
                        }
                        if (defaultFile == null) {
                            defaultFile = file;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Tools.logExceptionMessage(e);
        } finally {
            parser.close();
        }
    }

    /**
     * The typeface of the family with this name (any case), the default family for a null name,
     * and null for an unknown name or a font that cannot be loaded.
     */
    public static synchronized Typeface getTypeface(String name) {
        String file = name == null ? defaultFile : files.get(name.toLowerCase(Locale.US));
        if (file == null || assets == null) {
            return null;
        }
        Typeface typeface = typefaces.get(file);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(assets, file);
                typefaces.put(file, typeface);
            } catch (RuntimeException e) {
                Tools.logErrorMessage("font " + file + ": " + e.getMessage());
            }
        }
        return typeface;
    }
}
