package com.RalriMex.NewUi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText drawn in Roboto Regular from assets. A bold or italic textStyle set in XML is kept
 * and synthesized on top of the regular face.
 */
public class RobotoEdittext extends EditText {

    private static Typeface roboto;

    public RobotoEdittext(Context context) {
        super(context);
        applyFont(context);
    }

    public RobotoEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public RobotoEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (roboto == null) {
            roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        Typeface current = getTypeface();
        setTypeface(roboto, current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
