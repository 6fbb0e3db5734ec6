/*
 * Static facade that forwards to InputExtensions; the plain showKeyboard always requests focus
 * before showing the keyboard.
 */
package com.fennebex.oracarapp.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

public final class KeyboardHelper {
    public static final KeyboardHelper INSTANCE = new KeyboardHelper();

    private KeyboardHelper() {
    }

    public static final void moveCursorToEnd(EditText editText) {
        InputExtensions.placeCursorAtEnd(editText);
    }

    public static final void showKeyboard(Context context, View view) {
        // Mask 4 turns the false passed here into true, so focus is always requested first.
        showKeyboardWithFocusDefault(context, view, false, 4, (Object) null);
    }

    public static final void showKeyboardWithFocus(Context context, View view, boolean requestFocus) {
        InputExtensions.showKeyboardOnView(view, context, requestFocus);
    }

    // Bit 4 of the mask makes the focus request default to true
    public static void showKeyboardWithFocusDefault(Context context, View view, boolean requestFocus, int mask, Object unused) {
        // The incoming flag is ignored whenever bit 4 is set.
        if ((mask & 4) != 0) {
            requestFocus = true;
        }
        showKeyboardWithFocus(context, view, requestFocus);
    }
}
