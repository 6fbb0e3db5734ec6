package com.fennebex.oracarapp.util;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

public abstract class ViewHolderExtensionsKt {
    public static final void withAdapterPosition(RecyclerView.ViewHolder holder, Function1 block) {
        int position = holder.getAdapterPosition();
        // block runs only when holder.getAdapterPosition() returns zero or more, and negative values are skipped.
        if (position >= 0) {
            block.invoke(position);
        }

    }
}
