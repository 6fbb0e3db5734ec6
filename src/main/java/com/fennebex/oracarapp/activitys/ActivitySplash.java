/*
 * Splash screen that pads the logo and spinner on round screens, then starts a one-shot timer that
 * opens ActivityLogin and finishes this activity. The timer field connects onCreate, which
 * schedules the task, with onDestroy, which cancels it. Typefaces.init is called here, ahead of
 * the screens that call Typefaces.getNormalTypeface.
 */
package com.fennebex.oracarapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.widget.RelativeLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.Typefaces;
import com.fennebex.oracarapp.util.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the logo and a spinner, then opens ActivityLogin after 2 seconds and closes.
 */
public class ActivitySplash extends WearableActivity {

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Round displays get equal margins on all four sides: 93 dp around the logo and 78 dp
        // around the progress view.
        if (getResources().getConfiguration().isScreenRound()){
            RelativeLayout.LayoutParams imgLogoParams = (RelativeLayout.LayoutParams) findViewById(R.id.img_logo).getLayoutParams();
            imgLogoParams.setMargins((int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this), (int) Util.dpToPixel(93, this));

            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) findViewById(R.id.progress).getLayoutParams();
            progressParams.setMargins((int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this), (int) Util.dpToPixel(78, this));
        }

        // run executes on the Timer's own background thread, not on the UI thread.
        TimerTask tarea = new TimerTask() {
            @Override
            public void run() {
                Intent mainIntent = new Intent().setClass(ActivitySplash.this, ActivityLogin.class);
                ActivitySplash.this.startActivity(mainIntent);
                ActivitySplash.this.finish();
            }
        };

        timer = new Timer();
        // Runs once, 2000 ms after scheduling.
        timer.schedule(tarea, 2000);

        Typefaces.init(this);

    }

    @Override
    protected void onDestroy() {
        // Ends the timer's thread, and its task if the user left before it ran.
        timer.cancel();
        super.onDestroy();
    }
}
