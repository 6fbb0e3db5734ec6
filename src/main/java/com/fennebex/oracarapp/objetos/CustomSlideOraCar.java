/*
 * Draws a slider that snaps to evenly spaced steps: a track bitmap, a 2-pixel red bar from the
 * left margin to the chosen step, and a black knob on that step. A touch stores its x, and onDraw
 * snaps it to a step; setPosicionSlide sets a step index directly, and the posiciones flag picks
 * which of the two onDraw uses. After every draw the chosen step is posted to the main thread
 * through a static listener that all instances share.
 */
package com.fennebex.oracarapp.objetos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennebex.oracarapp.R;

public class CustomSlideOraCar extends View {
    Paint paint;
    /**
     * intervalos is the number of gaps, one less than the value given to the constructor or
     * setIntervalos; the AttributeSet constructors leave it at 0.
     */
    private int posicionSlide = 0, intervalos;
    private float POSICION_X = 0;
    private float margenesLateralesSlide = 10;
    private float radioCirculo = 10;
    private static ChangeValue changeValue;
    private boolean posiciones = false;
    public CustomSlideOraCar(Context context, int intervalos) {
        super(context);
        this.intervalos = intervalos - 1;
        inicializarVariables();
    }

    private void inicializarVariables() {
        paint = new Paint();
    }

    public static void setChangeValueListener(ChangeValue changeValueLisener) {
        changeValue = changeValueLisener;
    }

    public int getIntervalos() {
        return intervalos;
    }

    public int getPosicionSlide() {
        return posicionSlide;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Obtenemos el bitmap del slide para tener su medida reescalada
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_dibujo_slidebar);

        //Dibujamos desde la posicion del slide en X e Y centrada obtenida
        canvas.drawBitmap(bitmap, margenesLateralesSlide, getHeight() / 2 - bitmap.getHeight() / 2, paint);

        paint.setStyle(Paint.Style.FILL);

        if (!posiciones) {
            for (int i = 0; i < intervalos; i++) {
                //Comprobamos donde se ha pulsado en la barra con respecto a los intervalos
                if (POSICION_X <= (((getWidth() - margenesLateralesSlide * 2) * i) / intervalos)) {
                    paint.setColor(Color.RED);
                    canvas.drawRect(margenesLateralesSlide, getHeight() / 2 - bitmap.getHeight() / 2, margenesLateralesSlide + (((getWidth() - margenesLateralesSlide * 2) * i) / intervalos), getHeight() / 2 - bitmap.getHeight() / 2 + 2, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(margenesLateralesSlide + ((i * (getWidth() - margenesLateralesSlide * 2)) / intervalos), getHeight() / 2, radioCirculo, paint);
                    if (changeValue != null) {
                        int p = i;
                        // p is an effectively final copy of i for the lambda; posting runs the
                        // callback after this draw finishes.
                        new Handler(getContext().getMainLooper()).post(() -> changeValue.onChangevalue(p));
                    }
                    return;
                }
            }
            // Reached when the touch lies past every mark the loop checks, e.g. a stored 160
            // passes 150, so the knob goes to the right end and 4 is reported.
            paint.setColor(Color.RED);
            canvas.drawRect(margenesLateralesSlide, getHeight() / 2 - bitmap.getHeight() / 2, margenesLateralesSlide + (((getWidth() - margenesLateralesSlide * 2) * intervalos) / intervalos), getHeight() / 2 - bitmap.getHeight() / 2 + 2, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(margenesLateralesSlide + ((intervalos * (getWidth() - margenesLateralesSlide * 2)) / intervalos), getHeight() / 2, radioCirculo, paint);

            if (changeValue != null) {
                new Handler(getContext().getMainLooper()).post(() -> changeValue.onChangevalue(intervalos));
            }
        } else {
            // posicionSlide is a step index placed at margin plus index × track ÷ gaps, e.g. index
            // 1 of 4 gaps on a 200 track lands at 60.
            paint.setColor(Color.RED);
            canvas.drawRect(margenesLateralesSlide, getHeight() / 2 - bitmap.getHeight() / 2, margenesLateralesSlide + (((getWidth() - margenesLateralesSlide * 2) * posicionSlide) / intervalos), getHeight() / 2 - bitmap.getHeight() / 2 + 2, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(margenesLateralesSlide + ((posicionSlide * (getWidth() - margenesLateralesSlide * 2)) / intervalos), getHeight() / 2, radioCirculo, paint);
            if (changeValue != null) {
                new Handler(getContext().getMainLooper()).post(() -> changeValue.onChangevalue(posicionSlide));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, consuming every event so that down, move and up all reach this
        // view; points outside the view are ignored.
        if (event.getY() <= getHeight() && event.getY() >= 0) {
            if (event.getX() >= 0 && event.getX() <= getWidth()) {
                // Hands drawing back to the touch position; posicionSlide keeps its old value, so
                // getPosicionSlide does not follow touches.
                posiciones = false;
                this.POSICION_X = event.getX() - margenesLateralesSlide;
                invalidate();
            }
        }

        return true;
    }


    /**
     * Does not call invalidate; the new count is used at the next draw.
     */
    public void setIntervalos(int intervalos) {
        this.intervalos = intervalos - 1;
    }

    public void setPosicionSlide(int posicionSlide) {
        this.posicionSlide = posicionSlide;
        posiciones = true;
        invalidate();
    }

    interface ChangeValue{
        void onChangevalue(int value);
    }

    public CustomSlideOraCar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inicializarVariables();
    }

    public CustomSlideOraCar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inicializarVariables();
    }
}
