/*
 * Holds a single shared instance and forwards a dialog to DialogLinkHelper.linkifyMessage so the
 * links in its message become tappable.
 */
package com.fennebex.oracarapp.util;

import android.app.Dialog;

public final class DialogUtils {
    public static final DialogUtils INSTANCE = new DialogUtils();

    private DialogUtils() {
    }

    public static final void makeMessageClickable(Dialog dialog) {
        DialogLinkHelper.linkifyMessage(dialog);
    }
}
