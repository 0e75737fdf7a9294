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

    public RobotoEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        setTypeface(RobotoTextView.getRoboto(context), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
