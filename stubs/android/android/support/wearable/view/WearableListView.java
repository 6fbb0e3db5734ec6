// Stand-in for the wearable support library (com.google.android.support:wearable), which is not served:
// only what the watch screens use, over androidx RecyclerView.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WearableListView extends RecyclerView {

    private ClickListener clickListener;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // A tap on an item goes to the ClickListener with the item's holder.
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Any tapped child goes to onClick and onTopEmptyRegionClick never fires; the
                // library list clicks only its centred item.
                child.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onClick((ViewHolder) getChildViewHolder(v));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    /**
     * Never called here; the library calls it as items near the centre.
     */
    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }
}
