/*
 * Single-method callback that passes only a row index, no view or id.
 */
package listeners;

/**
 * Called with the position of the list row whose button was tapped.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
