// Stand-in for the wearable support library (com.google.android.support:wearable), which is not served:
// only what ZonaGridPagerAdapter uses.
package android.support.wearable.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardFragment extends Fragment {

    public static final int EXPAND_DOWN = 1;

    private int cardGravity = Gravity.BOTTOM;

    public static CardFragment create(CharSequence title, CharSequence text) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCardGravity(int gravity) {
        cardGravity = gravity;
    }

    /**
     * The three expansion setters ignore their arguments here, so cards never expand, unlike the
     * library's CardFragment.
     */
    public void setExpansionEnabled(boolean enabled) {
    }

    public void setExpansionDirection(int direction) {
    }

    public void setExpansionFactor(float factor) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(cardGravity);
        for (String key : new String[]{"title", "text"}) {
            TextView text = new TextView(inflater.getContext());
            text.setText(getArguments().getCharSequence(key));
            card.addView(text);
        }
        return card;
    }
}
