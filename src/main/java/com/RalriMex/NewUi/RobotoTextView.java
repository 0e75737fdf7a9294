package com.RalriMex.NewUi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in Roboto Regular from assets. A bold or italic textStyle set in XML is kept
 * and synthesized on top of the regular face.
 */
public class RobotoTextView extends TextView {

    private static Typeface roboto;

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        setTypeface(getRoboto(context), current != null ? current.getStyle() : Typeface.NORMAL);
    }

    /**
     * Roboto Regular, loaded once; RobotoEdittext uses it too.
     */
    static Typeface getRoboto(Context context) {
        if (roboto == null) {
            roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return roboto;
    }
}
