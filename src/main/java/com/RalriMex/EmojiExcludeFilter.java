/*
 * Input filter that rejects a whole insertion when any character is a surrogate (as emoji outside
 * the basic plane are) or an other-symbol; returning null keeps the input unchanged.
 */
package com.RalriMex;

import android.text.InputFilter;
import android.text.Spanned;

public class EmojiExcludeFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return "";
            }

        }
        return null;
    }
}
