package com.veltarex;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's font, which covers Cyrillic and the palochka (U+04CF), loaded once from assets.
 */
public class CustomFontsLoader {
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        return typeface;
    }
}
