package com.RalriMex.NewUi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn with the Fontello icon font from assets, so an icon string
 * resource (e.g. fontello_search) shows as its glyph.
 */
public class FontelloIconTextView extends TextView {

    private static Typeface fontello;

    public FontelloIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (fontello == null) {
            fontello = Typeface.createFromAsset(context.getAssets(), "fonts/fontello.ttf");
        }
        setTypeface(fontello);
    }
}
