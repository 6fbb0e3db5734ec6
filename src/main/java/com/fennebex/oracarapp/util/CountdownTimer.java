/*
 * Counts down to a fixed LocalDateTime on top of Android's CountDownTimer, which is built on the
 * first start() with the time left from now until the end. On each tick the time left is
 * recomputed from the clock as a day-time Period, and days, hours, minutes and seconds, each
 * clamped at zero, go to the tick listener. The finish listener fires once the period reaches zero
 * or when the Android timer finishes, whichever comes first. The finished flag keeps it to one
 * call per start, and both paths call stop(). The mask constructors fill in a 1000 ms interval and
 * null listeners.
 */
package com.fennebex.oracarapp.util;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.CountDownTimer;

import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public final class CountdownTimer {

    private final LocalDateTime endDateTime;

    private BoundsChangeListener tickListener;

    private Function0 finishListener;

    private final long intervalMillis;
    /**
     * running blocks a second start() until stop(); finished keeps the finish callback from firing
     * twice.
     */
    private boolean running;
    private boolean finished;

    /**
     * Built once and reused, so a later restart runs again for the duration computed at the first
     * start, while the ticks still follow the real end time.
     */
    private CountDownTimer countDownTimer;

    public CountdownTimer(LocalDateTime endLocalDateTime) {
        // Mask 14 sets bits 2, 4 and 8, giving a 1000 ms interval and no listeners.
        this(endLocalDateTime, 0L, null, null, 14, null);
    }

    public final LocalDateTime getEndDateTime() {
        return this.endDateTime;
    }

    public final Function0 getFinishListener() {
        return this.finishListener;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final BoundsChangeListener getTickListener() {
        return this.tickListener;
    }

    public final void setFinishListener(Function0 voidCallback) {
        this.finishListener = voidCallback;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setTickListener(BoundsChangeListener boundsChangeListener) {
        this.tickListener = boundsChangeListener;
    }

    public final void start() {
        if (!this.running) {
            this.running = true;
            // Cleared here so a restarted countdown can report its finish again.
            this.finished = false;

            if (this.countDownTimer == null) {
                // With the clock at 10:00:00 and an end time of 10:01:30, this gives 90000 ms.
                long millis = new Period(LocalDateTime.now(), this.endDateTime, PeriodType.dayTime()).toStandardDuration().getMillis();
                this.countDownTimer = new CountDownTimer(millis, this.intervalMillis) {
                    @Override
                    public void onFinish() {
                        if (!isFinished()) {
                            setFinished(true);
                            Function0 listener = getFinishListener();
                            if (listener != null) {
                                listener.invoke();
                            }
                            stop();
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Recomputed from the clock, not taken from millisUntilFinished, so the
                        // shown values follow the end time even if ticks arrive late.
                        Period fromNow = new Period(LocalDateTime.now(), getEndDateTime(), PeriodType.dayTime());
                        BoundsChangeListener listener = getTickListener();
                        if (listener != null) {
                            listener.onBoundsChanged(
                                    fromNow.getDays() < 0 ? 0 : fromNow.getDays(),
                                    fromNow.getHours() < 0 ? 0 : fromNow.getHours(),
                                    fromNow.getMinutes() < 0 ? 0 : fromNow.getMinutes(),
                                    fromNow.getSeconds() < 0 ? 0 : fromNow.getSeconds()
                            );
                        }

                        // Milliseconds are not checked, so this fires as soon as less than one
                        // second is left, which can come before onFinish.
                        if (fromNow.getDays() <= 0 &&
                                fromNow.getHours() <= 0 &&
                                fromNow.getHours() <= 0 &&
                                fromNow.getMinutes() <= 0 &&
                                fromNow.getSeconds() <= 0) {
                            if (!isFinished()) {
                                setFinished(true);
                                Function0 finish = getFinishListener();
                                if (finish != null) {
                                    finish.invoke();
                                }
                                stop();
                            }
                        }
                    }
                };
            }

            CountDownTimer timer = this.countDownTimer;
            if (timer != null) {
                timer.start();
            }
        }
    }

    /**
     * Only cancels the Android timer; finished is left as it is.
     */
    public final void stop() {
        running = false;
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public CountdownTimer(LocalDateTime endLocalDateTime, long intervalMillis, BoundsChangeListener boundsChangeListener, Function0 voidCallback) {
        this.endDateTime = endLocalDateTime;
        this.intervalMillis = intervalMillis;
        this.tickListener = boundsChangeListener;
        this.finishListener = voidCallback;
    }

    // Bits of the mask mark which arguments take their default value
    public CountdownTimer(LocalDateTime localDateTime, long intervalMillis, BoundsChangeListener boundsChangeListener, Function0 voidCallback, int mask, DefaultConstructorMarker unused) {
        // Bits 2, 4 and 8 select the defaults for the interval, the tick listener and the finish
        // listener; the end time never has a default.
        this(localDateTime, (mask & 2) != 0 ? 1000L : intervalMillis, (mask & 4) != 0 ? null : boundsChangeListener, (mask & 8) != 0 ? null : voidCallback);
    }

}
