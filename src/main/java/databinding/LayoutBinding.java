/*
 * Looks up the page's web view and loading indicator once, from the inflated frame root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fennebex.oracarapp.R;

/**
 * View binding of R.layout.layout (the real-time parking web page), written by hand.
 */
public final class LayoutBinding {
    private final FrameLayout root;
    public final WebView webView;
    public final View loadingView;

    private LayoutBinding(FrameLayout root) {
        this.root = root;
        // findViewById returns null when the layout has no such id, so the fields are only as
        // complete as the layout.
        this.webView = root.findViewById(R.id.webView);
        this.loadingView = root.findViewById(R.id.loadingView);
    }

    public static LayoutBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach the root itself, for example with
        // setContentView; the root's layout_ attributes are ignored until it is attached.
        return new LayoutBinding((FrameLayout) inflater.inflate(R.layout.layout, null, false));
    }

    public FrameLayout getRoot() {
        return root;
    }
}
