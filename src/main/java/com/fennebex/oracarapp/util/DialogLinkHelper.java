/*
 * Makes links inside a dialog's standard message text view respond to taps by giving that view a
 * link movement method, and logs any failure instead of passing it to the caller.
 */
package com.fennebex.oracarapp.util;

import android.app.Dialog;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

public abstract class DialogLinkHelper {
    public static final void linkifyMessage(Dialog dialog) {

        try {
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Throwable e) {
            Logger.t("AlertDialog").e(e, "error al intentar obtener/hacer clickable el textview del diálogo");
        }

    }
}
