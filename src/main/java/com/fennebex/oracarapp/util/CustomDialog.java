/*
 * Slides the dialog's content frame in from the left when shown and out to the right when
 * dismissed. The real dismissal waits until the exit animation ends. Both methods look up the
 * android.R.id.content view and cast it to FrameLayout.
 */
package com.fennebex.oracarapp.util;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Creata a customized dialog with our specific needs. Allows us to
 * modify the enter and exit animation of the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		final FrameLayout decorView = (FrameLayout)findViewById(android.R.id.content);
		Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
		// Attached rather than started, so it plays when the content is drawn after super.show().
		decorView.setAnimation(anim);
		super.show();
	}

	@Override
	public void dismiss() {
		final FrameLayout decorView = (FrameLayout)findViewById(android.R.id.content);
		Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The window closes only here, once the slide-out finishes; closing sooner would
				// hide it before the animation is seen.
				CustomDialog.super.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	});
	decorView.startAnimation(anim);
	}
}
