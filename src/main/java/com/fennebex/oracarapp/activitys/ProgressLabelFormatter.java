/*
 * Turns seek bar progress into its label and, on each call, syncs the activity: clears the option
 * highlights, makes the progress the selected tariff index, refreshes time, price and end date,
 * and returns the tariff's short duration.
 */
package com.fennebex.oracarapp.activitys;

import com.fennebex.oracarapp.discreteSeekBar.DiscreteSeekBar;

class ProgressLabelFormatter extends DiscreteSeekBar.NumericTransformer {
    final ConfiguracionAparcamientoActivity activity;

    ProgressLabelFormatter(ConfiguracionAparcamientoActivity activity) {
        this.activity = activity;
    }

    @Override
    public String formatValue(int progress) {
        ConfiguracionAparcamientoActivity.selectOptionByNumber(this.activity, -1);
        this.activity.selectedIndex = progress;
        ConfiguracionAparcamientoActivity.refreshSelection(this.activity);
        return ConfiguracionAparcamientoActivity.formatImporteLabel(this.activity, ConfiguracionAparcamientoActivity.zonasImportes.get(progress));
    }
}
