// Stand-in for the wearable support library (com.google.android.support:wearable), which is not served:
// only what ZonaGridPagerAdapter uses.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;

public abstract class FragmentGridPagerAdapter {

    /**
     * fm is ignored; the library adapter manages its fragments through it.
     */
    public FragmentGridPagerAdapter(FragmentManager fm) {
    }

    public abstract Fragment getFragment(int row, int col);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public Drawable getBackgroundForRow(int row) {
        return null;
    }
}
