/*
 * A ProgressDialog, so ApiCallback can take it and close it when the reply arrives.
 */
package com.fennebex.oracarapp.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog the screens show while they wait for the server.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
