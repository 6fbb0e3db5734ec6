/*
 * Keeps the bar's accessibility label in step with its position. The constructor installs a change
 * listener, and both that listener and setNumericTransformer go through updateLabel, which asks
 * the transformer for the text of the current position.
 */
package com.fennebex.oracarapp.discreteSeekBar;

import android.content.Context;
import android.widget.SeekBar;

import java.util.List;

/**
 * A seek bar over a list of discrete steps. Every change of position, by the user or by
 * setProgress, is turned into a label by the NumericTransformer; the label is the bar's content
 * description.
 */
public class DiscreteSeekBar extends SeekBar {

    /**
     * The steps the bar moves over, one per position, set by the screen that builds the bar. The
     * bar itself works on positions only.
     */
    public static List items;

    public abstract static class NumericTransformer {
        /**
         * progress is the bar's raw position, from 0 to its max.
         */
        public abstract String formatValue(int progress);
    }

    private NumericTransformer numericTransformer;

    public DiscreteSeekBar(Context context) {
        super(context);
        // The listener is installed here, so a later setOnSeekBarChangeListener call replaces it
        // and user moves stop updating the label.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
        // The label is applied at once, so it is right before the first move.
        updateLabel();
    }

    private void updateLabel() {
        // Without a transformer the content description is left unchanged.
        if (numericTransformer != null) setContentDescription(numericTransformer.formatValue(getProgress()));
    }
}
