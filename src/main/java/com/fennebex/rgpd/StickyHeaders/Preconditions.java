package com.fennebex.rgpd.StickyHeaders;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** Simple checks */
final class Preconditions {

    private Preconditions() { }

    /**
     * Throws NullPointerException if obj is null
     */
    static <T> T checkNotNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);

        return obj;
    }

    /**
     * Validates a parent is valid to add a sticky header on top of. Throws error if not supported.
     */
    static void validateParentView(View recyclerView) {
        // A parent that is not attached gives null, which fails both instanceof checks and also
        // throws.
        View parent = (View) recyclerView.getParent();
        if (!(parent instanceof FrameLayout) && !(parent instanceof CoordinatorLayout)) {
            throw new IllegalArgumentException(
                    "RecyclerView parent must be either a FrameLayout or CoordinatorLayout");
        }
    }
}
