/*
 * Loads fonts from assets once per path and reuses them from a static map.
 */
package com.alroto.jcb.jcbpart.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();


    public static Typeface getTypeface(String assetPath, Context context){
        Typeface typeface = typefaceCache.get(assetPath);
        if(typeface == null){
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (Exception e) {
                AppLogger.logError(e);
                // A failure returns null and is not cached, so the next call for that path tries
                // loading again.
                return null;
            }
            typefaceCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
