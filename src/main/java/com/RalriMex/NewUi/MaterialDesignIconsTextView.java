package com.RalriMex.NewUi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is drawn with the Material Design Icons font from assets, so an icon
 * string resource (e.g. material_icon_point_full) shows as its glyph.
 */
public class MaterialDesignIconsTextView extends TextView {

    private static Typeface materialDesignIcons;

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (materialDesignIcons == null) {
            materialDesignIcons = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialDesignIcons.ttf");
        }
        setTypeface(materialDesignIcons);
    }
}
