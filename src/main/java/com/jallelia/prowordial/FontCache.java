/*
 * Keeps one process-wide map from font file name to a Typeface loaded from the assets "fonts/"
 * folder, so each font is read from assets only once.
 */
package com.jallelia.prowordial;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static FontCache instance = new FontCache();
    private HashMap<String, Typeface> typefaces;

    private FontCache() {
        typefaces = new HashMap<String, Typeface>();
    }

    public static FontCache getInstance() { return instance;}

    public Typeface getTypeface(Context ctx, String fontFile) {
        Typeface tf = typefaces.get(fontFile);

        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + fontFile);
            }
                catch (Exception e) {
                    // If loading fails, this retries with the same base name and ".otf", so
                    // "a.ttf" falls back to "fonts/a.otf". A name with no '.' makes substring
                    // throw. The result is cached under the requested name.
                    String modfile = fontFile.substring(0, fontFile.lastIndexOf(".")) + ".otf";
                    tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + modfile);
                }

            typefaces.put(fontFile, tf);
        }
        return tf;
    }
}
