/*
 * Shows environment display names in a RecyclerView and highlights one selected row.
 * setEnvironments replaces the list and rebinds every row, and bindItem writes each name and marks
 * the row whose position equals selectedIndex. A click on a row moves the selection through
 * setSelectedIndex, which rebinds only the old and new rows. It then passes the clicked name and
 * position to onItemClick when one was given. The list starts empty, so there are zero rows until
 * setEnvironments is called.
 */
package app.debugenv;

import com.fennebex.oracarapp.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function2;

public final class EnvironmentAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List environments;
    private final LayoutInflater layoutInflater;
    private final Function2 onItemClick;
    /**
     * Position of the highlighted row. A value outside 0..size-1, such as -1 from indexOf on an
     * item that is not in the list, leaves every row unhighlighted.
     */
    private int selectedIndex;

    public EnvironmentAdapter(final Context context, final int selectedIndex, final Function2 onItemClick) {
        super();
        this.context = context;
        this.onItemClick = onItemClick;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.selectedIndex = selectedIndex;
        this.environments = Collections.emptyList();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final List getEnvironments() {
        return this.environments;
    }

    public void bindItem(final EnvironmentViewHolder environmentViewHolder, final int position) {
        final String name = (String)this.environments.get(position);
        final View itemView = environmentViewHolder.itemView;
        // Only a row whose root view is a TextView gets its text and selection state; any other
        // root is left as it was inflated.
        final TextView textView = itemView instanceof TextView ? (TextView)itemView : null;
        if (textView != null) {
            textView.setText(name);
            textView.setSelected(this.selectedIndex == position);
        }
    }

    @Override
    public EnvironmentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new EnvironmentViewHolder(this.layoutInflater.inflate(R.layout.item_environment, parent, false));
    }

    /**
     * Notifies the old position before the change and the new one after it, so the old row is
     * rebound without the highlight and the new row with it; passing the current index does
     * nothing.
     */
    public final void setSelectedIndex(final int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.notifyItemChanged(this.selectedIndex);
            this.selectedIndex = selectedIndex;
            this.notifyItemChanged(this.selectedIndex);
        }
    }

    public final void setEnvironments(final List environments) {
        this.environments = environments;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.environments.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        this.bindItem((EnvironmentViewHolder)holder, position);
    }

    public final class EnvironmentViewHolder extends RecyclerView.ViewHolder {

        public EnvironmentViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The selection moves before the callback runs, and the name passed on is read
                    // from the current list at that same adapter position.
                    EnvironmentAdapter.this.setSelectedIndex(EnvironmentViewHolder.this.getAdapterPosition());
                    Function2 listener = EnvironmentAdapter.this.onItemClick;
                    if (listener != null) {
                        listener.invoke(EnvironmentAdapter.this.getEnvironments().get(EnvironmentViewHolder.this.getAdapterPosition()), EnvironmentViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }
}
