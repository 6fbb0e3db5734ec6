/*
 * Shows a list of legal texts in a RecyclerView as collapsible sections: header rows show a name
 * and, when tapped, flip the open flag of the entry right after them, while entry rows show their
 * text only while that flag is set. setData replaces the list and animates the change with a
 * DiffUtil result. It also stores the Context that onCreateViewHolder hands to each new holder.
 * Each holder styles its views once, in its constructor, from the CustomizacionLeerTextos given to
 * the adapter. The same list is handed out through getAdapterData for sticky-header handling.
 */
package com.fennebex.rgpd.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.fennebex.rgpd.Listeners.SimpleDiffCallbackTextos;
import com.fennebex.rgpd.Objetos.CustomizacionLeerTextos;
import com.fennebex.rgpd.Objetos.TextoLegal;
import com.fennebex.rgpd.R;
import com.fennebex.rgpd.StickyHeaders.exposed.StickyHeader;
import com.fennebex.rgpd.StickyHeaders.exposed.StickyHeaderHandler;

import java.util.ArrayList;
import java.util.List;

public class AdapterTextos extends RecyclerView.Adapter
        implements StickyHeaderHandler {

    /**
     * Final and only changed in place by setData, so getAdapterData always hands out the same list
     * instance.
     */
    private final List<TextoLegal> data = new ArrayList<>();
    private CustomizacionLeerTextos customizacionLeerTextos;
    /**
     * setData must run before any holder is created, since onCreateViewHolder passes this Context
     * on to holders that read resources from it.
     */
    private Context context;

    public AdapterTextos(CustomizacionLeerTextos customizacionLeerTextos) {
        this.customizacionLeerTextos = customizacionLeerTextos;
    }

    @Override
    public List<?> getAdapterData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        TextoLegal item = data.get(position);
        // An item whose tipoDocumentoId is -1 gets view type 0 and any other gets 1, e.g. -1 gives
        // 0 and 7 gives 1; whether a row displays as header or entry is decided in
        // onBindViewHolder, not here.
        return item.getTipoDocumentoId() == -1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because onCreateViewHolder only ever returns BaseViewHolder subclasses.
        this.onBindViewHolder((BaseViewHolder) vh, position);
    }

    public void setData(Context c, final List<TextoLegal> items) {
        // The diff must be computed from the old contents before data is cleared; after the clear
        // and refill it would compare the new list with itself and find no changes.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SimpleDiffCallbackTextos(data, items));
        this.context = c;
        data.clear();
        data.addAll(items);
        // Dispatching the result lets RecyclerView animate only the inserted, removed, moved or
        // changed rows instead of rebinding everything.
        diffResult.dispatchUpdatesTo(this);
    }

    public void onBindViewHolder(BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Object item = data.get(position);

        // Header display is chosen by whether the item is a StickyHeader, independent of its view
        // type; a header shows its name in the header container and hides the text view.
        if (item instanceof StickyHeader) {
            holder.contenedorCabecera.setVisibility(View.VISIBLE);
            holder.txtdescripcion.setVisibility(View.GONE);
            holder.txtCabecera.setText(((TextoLegal) item).getNombre());
            // A header toggles the entry right after it, so every header needs a following entry.
            // A header in last place throws on click. The position used is the holder's current
            // one, not the one captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    // Flipping the flag and notifying only that position rebinds the entry row,
                    // which goes through the else branch below and shows or hides its text.
                    data.get(position+1).setAbiertoRespuesta(!data.get(position+1).isAbiertoRespuesta());
                    notifyItemChanged(position+1);
                }
            });
        } else {
            // An open entry shows its text; a closed one hides both the header container and the
            // text, leaving the row with no visible content.
            if (((TextoLegal) item).isAbiertoRespuesta()){
                holder.contenedorCabecera.setVisibility(View.GONE);
                holder.txtdescripcion.setVisibility(View.VISIBLE);
                holder.txtdescripcion.setText(((TextoLegal)item).getTexto());
            } else {
                holder.contenedorCabecera.setVisibility(View.GONE);
                holder.txtdescripcion.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_lista_texto, parent, false);

        BaseViewHolder vh;
        // Both holder classes only call the BaseViewHolder constructor, so the two view types get
        // identically styled views from the same layout.
        if (viewType == 0) {
            vh = new MyViewHolder(this.context, itemView, customizacionLeerTextos);
        } else {
            vh = new MyOtherViewHolder(this.context, itemView, customizacionLeerTextos);
        }
        return vh;
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        TextView txtCabecera;
        ConstraintLayout contenedorCabecera;
        TextView txtdescripcion;

        BaseViewHolder(Context context, View itemView, CustomizacionLeerTextos customizacionLeerTextos) {
            super(itemView);

            txtdescripcion = itemView.findViewById(R.id.descripcion);
            txtCabecera = itemView.findViewById(R.id.txt_titulo);
            contenedorCabecera = itemView.findViewById(R.id.contenedor_cabecera);

            // getDimension returns pixels as a float and the cast truncates, e.g. 12.75 px becomes
            // 12; the height is written into the inflated view's layout params before it is laid
            // out.
            itemView.findViewById(R.id.division_cabecera).getLayoutParams().height = (int) context.getResources().getDimension(customizacionLeerTextos.getHeightHeadersCollapseSeparator());
            itemView.findViewById(R.id.division_cabecera).setBackgroundColor(context.getResources().getColor(customizacionLeerTextos.getBackgroundColorCollapseHeaderSeparator()));
            itemView.findViewById(R.id.cabecera).getLayoutParams().height = (int) context.getResources().getDimension(customizacionLeerTextos.getHeightCollapseHeaders());
            itemView.findViewById(R.id.cabecera).setBackgroundColor(context.getResources().getColor(customizacionLeerTextos.getBackgroundColorCollapseHeaders()));

            txtCabecera.setTextColor(context.getResources().getColor(customizacionLeerTextos.getTextColorCollapseHeaders()));
            // COMPLEX_UNIT_PX is used because getDimension has already converted the dimen to
            // pixels; a scaled unit here would scale it a second time.
            txtCabecera.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(customizacionLeerTextos.getTextSizeCollapseHeaders()));
            txtCabecera.setTypeface(ResourcesCompat.getFont(context, customizacionLeerTextos.getTextFontCollapseHeaders()));
            txtCabecera.setGravity(customizacionLeerTextos.getTextGravityCollapseHeaders());
            // Each padding is a dimen id turned into whole pixels, passed in the order left, top,
            // right, bottom.
            txtCabecera.setPadding((int) context.getResources().getDimension(customizacionLeerTextos.getPaddingLeftCollapseHeaders()), (int) context.getResources().getDimension(customizacionLeerTextos.getPaddingTopCollapseHeaders()), (int) context.getResources().getDimension(customizacionLeerTextos.getPaddingRightCollapseHeaders()), (int) context.getResources().getDimension(customizacionLeerTextos.getPaddingBottomCollapseHeaders()));

            txtdescripcion.setBackgroundColor(context.getResources().getColor(customizacionLeerTextos.getBackgroundColorCollapseContent()));
            txtdescripcion.setTextColor(context.getResources().getColor(customizacionLeerTextos.getTextColorCollapseContent()));
            // Unlike the header size, this pixel size is not cast to int, so a fractional pixel
            // value is kept.
            txtdescripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(customizacionLeerTextos.getTextSizeCollapseContent()));
            txtdescripcion.setTypeface(ResourcesCompat.getFont(context, customizacionLeerTextos.getTextFontCollapseContent()));
            txtdescripcion.setGravity(customizacionLeerTextos.getTextGravityCollapseContent());
            txtdescripcion.setPadding((int) context.getResources().getDimension(customizacionLeerTextos.getPaddingLeftCollapseContent()), (int) context.getResources().getDimension(customizacionLeerTextos.getPaddingTopCollapseContent()), (int) context.getResources().getDimension(customizacionLeerTextos.getPaddingRightCollapseContent()), (int) context.getResources().getDimension(customizacionLeerTextos.getPaddingBottomCollapseContent()));
        }



    }

    private static final class MyOtherViewHolder extends BaseViewHolder {

        MyOtherViewHolder(Context context, View itemView, CustomizacionLeerTextos customizacionLeerTextos) {
            super(context, itemView, customizacionLeerTextos);
        }
    }

    private static final class MyViewHolder extends BaseViewHolder {

        MyViewHolder(Context context, View itemView, CustomizacionLeerTextos customizacionLeerTextos) {
            super(context, itemView, customizacionLeerTextos);
        }
    }


}
