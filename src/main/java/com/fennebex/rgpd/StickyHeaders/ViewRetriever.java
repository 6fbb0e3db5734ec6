/*
 * Supplies a view holder for an adapter position, reusing one cached holder and creating a new one
 * through the adapter only when the position's view type differs from the last request.
 */
package com.fennebex.rgpd.StickyHeaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Cache view by view type */
interface ViewRetriever {

    RecyclerView.ViewHolder getViewHolderForPosition(int position);

    final class RecyclerViewRetriever implements ViewRetriever {

        private final RecyclerView recyclerView;
        private int currentViewType;
        private RecyclerView.ViewHolder currentViewHolder;

        RecyclerViewRetriever(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            // Starting at -1 makes the first request create a holder, unless the adapter reports
            // type -1.
            currentViewType = -1;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolderForPosition(int position) {
            // Only one holder is kept, so alternating types A, B, A creates three holders.
            if (currentViewType != recyclerView.getAdapter().getItemViewType(position)) {
                currentViewType = recyclerView.getAdapter().getItemViewType(position);
                currentViewHolder = recyclerView.getAdapter().createViewHolder(
                        (ViewGroup) recyclerView.getParent(), currentViewType);
            }
            return currentViewHolder;
        }
    }
}
