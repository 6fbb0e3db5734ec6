/*
 * Shows alert dialogs with a title, a message and up to two buttons; every entry point builds the
 * dialog, calls show on it and returns it. The static methods forward to one shared factory. The
 * factory's helper methods take an int mask whose set bits swap individual arguments for defaults
 * before a constructor runs. A button exists only when its text is non-null, so the masks decide
 * which buttons appear. The package-private constructor uses a different bit layout from the
 * factory helpers, so a mask cannot be moved between them unchanged.
 */
package com.fennebex.oracarapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import androidx.appcompat.app.AlertDialog;

import com.fennebex.oracarapp.R;

public final class MessageDialog extends AlertDialog {
    /**
     * The only factory instance, since its constructor is private to MessageDialog; every static
     * show method delegates to it.
     */
    public static final MessageDialog.MessageDialogFactory factory = new MessageDialogFactory();

    /**
     * Each static method passes its arguments unchanged to the factory method of the same name.
     */
    public static final MessageDialog showMessage(Context context, boolean cancelable, CharSequence title, CharSequence message) {
        return factory.showMessage(context, cancelable, title, message);
    }

    public static final MessageDialog showWithPositive(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText) {
        return factory.showWithPositive(context, cancelable, title, message, positiveText);
    }

    public static final MessageDialog showWithPositiveListener(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, OnClickListener positiveListener) {
        return factory.showWithPositiveListener(context, cancelable, title, message, positiveText, positiveListener);
    }

    public static final MessageDialog showWithPositiveAndNegative(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnClickListener positiveListener) {
        return factory.showWithPositiveAndNegative(context, cancelable, title, message, positiveText, negativeText, positiveListener);
    }

    public static final MessageDialog showWithBothListeners(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnClickListener positiveListener, OnClickListener negativeListener) {
        return factory.showWithBothListeners(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }


    @Override
    public void dismiss() {

        try {
            super.dismiss();
        } catch (Throwable e) {
            // errors while dismissing are ignored
        }

    }

    @Override
    public void show() {

        // Because failures are caught here, the factory methods still return the dialog even when
        // it could not be shown.
        try {
            super.show();
        } catch (Throwable e) {
            // errors while showing are ignored
        }

    }

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    MessageDialog(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnClickListener positiveListener, OnClickListener negativeListener, int defaultsMask) {
        // Bits 2, 4 and 8 force cancelable to false and set title and message to null. Bits 0x10,
        // 0x20, 0x40 and 0x80 null the positive text, negative text, positive listener and
        // negative listener, in that order. Bit 1 is never tested.
        this(context, (defaultsMask & 2) != 0 ? false : cancelable, (defaultsMask & 4) != 0 ? null : title,
                (defaultsMask & 8) != 0 ? null : message, (defaultsMask & 0x10) != 0 ? null : positiveText,
                (defaultsMask & 0x20) != 0 ? null : negativeText, (defaultsMask & 0x40) != 0 ? null : positiveListener,
                (defaultsMask & 0x80) != 0 ? null : negativeListener);
    }

    /**
     * Only configures the dialog; it is not shown until show is called, which every factory method
     * does right after construction.
     */
    private MessageDialog(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnClickListener positiveListener, OnClickListener negativeListener) {
        super(context);
        this.setCancelable(cancelable);
        this.setTitle(title);
        this.setMessage(message);
        // A button is added only when its text is non-null, and its listener may be null.
        if (positiveText != null) {
            this.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }

        if (negativeText != null) {
            this.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
    }

    /**
     * Builds and immediately shows dialogs; the methods ending in Defaults fill in skipped
     * arguments from their mask and then call the full method.
     */
    public static final class MessageDialogFactory {
        private MessageDialogFactory() {
        }

        public final MessageDialog showMessage(Context context, boolean cancelable, CharSequence title, CharSequence message) {
            // Mask 48 is 16 + 32, so the button text becomes the default accept string and the
            // listener becomes null. The result is one positive button that, like any AlertDialog
            // button, closes the dialog when tapped.
            return showWithPositiveListenerDefaults(this, context, cancelable, title, message, null, null, 48, null);
        }

        /**
         * Mask bits: 2 forces cancelable to false, 4 nulls the title, 8 nulls the message, 16
         * replaces positiveText with the accept string from resources, and 32 nulls
         * positiveListener. Unlike the constructor mask, bit 16 here supplies a default text
         * rather than null.
         */
        public static MessageDialog showWithPositiveListenerDefaults(MessageDialog.MessageDialogFactory messageDialogFactory, Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, OnClickListener positiveListener, int defaultsMask, Object unused) {
            if ((defaultsMask & 2) != 0) {
                cancelable = false;
            }

            if ((defaultsMask & 4) != 0) {
                title = null;
            }

            if ((defaultsMask & 8) != 0) {
                message = null;
            }

            if ((defaultsMask & 16) != 0) {
                positiveText = messageDialogFactory.defaultPositiveText(context);
            }

            if ((defaultsMask & 32) != 0) {
                positiveListener = null;
            }

            // Delegates to showWithPositiveListener, so this path never adds a negative button.
            return messageDialogFactory.showWithPositiveListener(context, cancelable, title, message, positiveText, positiveListener);
        }

        public final MessageDialog showWithPositive(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText) {
            // Mask 32 only nulls the listener; positiveText is kept as given, and a null text here
            // yields a dialog with no buttons.
            return showWithPositiveListenerDefaults(this, context, cancelable, title, message, positiveText, null, 32, null);
        }

        public final MessageDialog showWithPositiveListener(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, OnClickListener positiveListener) {
            // Mask 160 is 0x80 + 0x20, which nulls the negative text and listener in the
            // constructor, so only the positive button can appear.
            MessageDialog dialog = new MessageDialog(context, cancelable, title, message, positiveText, null, positiveListener, null, 160);
            dialog.show();
            return dialog;
        }

        /**
         * Bits 2, 4, 8 and 16 mean the same as in showWithPositiveListenerDefaults. Bit 32
         * replaces negativeText with the cancel string, 64 nulls positiveListener and 128 nulls
         * negativeListener.
         */
        public static MessageDialog showWithBothListenersDefaults(MessageDialog.MessageDialogFactory messageDialogFactory, Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnClickListener positiveListener, OnClickListener negativeListener, int defaultsMask, Object unused) {
            if ((defaultsMask & 2) != 0) {
                cancelable = false;
            }

            if ((defaultsMask & 4) != 0) {
                title = null;
            }

            if ((defaultsMask & 8) != 0) {
                message = null;
            }

            if ((defaultsMask & 16) != 0) {
                positiveText = messageDialogFactory.defaultPositiveText(context);
            }

            if ((defaultsMask & 32) != 0) {
                negativeText = messageDialogFactory.defaultNegativeText(context);
            }

            if ((defaultsMask & 64) != 0) {
                positiveListener = null;
            }

            if ((defaultsMask & 128) != 0) {
                negativeListener = null;
            }

            return messageDialogFactory.showWithBothListeners(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
        }

        public final MessageDialog showWithPositiveAndNegative(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnClickListener positiveListener) {
            // Mask 128 only nulls the negative listener, so the negative button just closes the
            // dialog; both texts are kept as given.
            return showWithBothListenersDefaults(this, context, cancelable, title, message, positiveText, negativeText, positiveListener, null, 128, null);
        }

        public final MessageDialog showWithBothListeners(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, OnClickListener positiveListener, OnClickListener negativeListener) {
            // Calls the private constructor directly, so no mask applies and any null text simply
            // leaves out its button.
            MessageDialog dialog = new MessageDialog(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
            dialog.show();
            return dialog;
        }

        /**
         * Both default texts are read through the given context, so they follow that context's
         * resources and locale.
         */
        private final String defaultPositiveText(Context context) {
            return context.getString(R.string.boton_aceptar);
        }

        private final String defaultNegativeText(Context context) {
            return context.getString(R.string.boton_cancelar);
        }
    }
}
