/*
 * Two small input helpers: one moves an EditText cursor to the end, and one can focus a view
 * before asking for the soft keyboard.
 */
package com.fennebex.oracarapp.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class InputExtensions {
    public static final void placeCursorAtEnd(EditText editText) {
        // With text of length 5 the cursor goes to position 5 and no text is selected.
        editText.setSelection(editText.length());
    }

    public static final void showKeyboardOnView(View view, Context context, boolean requestFocus) {
        InputMethodManager inputMethodManager;
        if (requestFocus) {
            view.requestFocus();
        }
        Object systemService = context.getSystemService("input_method");
        // If the service is missing or of another type, the method does nothing instead of
        // throwing.
        if (systemService instanceof InputMethodManager) {
            inputMethodManager = (InputMethodManager) systemService;
        } else {
            inputMethodManager = null;
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
