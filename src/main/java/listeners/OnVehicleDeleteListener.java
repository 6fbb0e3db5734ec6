/*
 * Single-method callback that carries only the row index, not the vehicle itself.
 */
package listeners;

/**
 * Told which row of the vehicle list the user wants to delete.
 */
public interface OnVehicleDeleteListener {
    void onVehicleDelete(int position);
}
