// Stand-in for the wearable support library (com.google.android.support:wearable), which is not served:
// only what the watch screens use.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain FrameLayout: none of the library card's background or expansion.
 */
public class CardFrame extends FrameLayout {
    public CardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
