package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for androidx.percentlayout (not served here) under its androidx name: hands on to the
 * served pre-androidx com.android.support:percent PercentRelativeLayout.
 */
public class PercentRelativeLayout extends android.support.percent.PercentRelativeLayout {
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
