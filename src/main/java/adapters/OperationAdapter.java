/*
 * Shows a list of Operacion records in a RecyclerView, binding each row's plate, model, dates,
 * amount, locality and icons, and routing row clicks to three optional callbacks. The adapter owns
 * the list and a per-operation selection map; setOperations replaces both together, and
 * updateOperation swaps one record in by id through setOperations. Each OperationViewHolder wires
 * its listeners once, then looks up the row's current position at click time to find the
 * operation. A long press turns on swipeMode, after which item clicks toggle selection instead of
 * opening the row's SwipeLayout. getSelectedOperations reports the checked operations in list
 * order.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.util.ViewHolderExtensionsKt;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.OperationViewHolder> {
    /**
     * Called with the row's operation when its primary button is tapped; a null value makes the
     * tap do nothing.
     */
    private Function1<? super Operacion, Unit> onPrimaryAction;
    /**
     * Built on first use by getCurrencyFormat, so an adapter that never binds a row never creates
     * it; one instance serves every row.
     */
    private final Lazy<DecimalFormat> currencyFormat = LazyKt.lazy(() -> createCurrencyFormat());
    /**
     * Created from the constructor's Context on the first onCreateViewHolder call.
     */
    private final Lazy<LayoutInflater> inflater;
    /**
     * Called with the row's operation when its secondary button is tapped; null makes the tap a
     * no-op.
     */
    private Function1<? super Operacion, Unit> onSecondaryAction;
    /**
     * Called with the row's operation when the type indicator view is clicked; null makes the
     * click a no-op.
     */
    private Function1<? super Operacion, Unit> onTertiaryAction;
    /**
     * Starts as an immutable empty list and otherwise is the very list setOperations received, so
     * it is never changed in place; updateOperation edits a copy.
     */
    private List<Operacion> operations;
    /**
     * Selection flag per operation, rebuilt with every key set to false by setOperations. Lookups
     * use Operacion's equals and hashCode, so two equal operations in the list share one flag.
     */
    private Map<Operacion, Boolean> selections;
    /**
     * When true, item clicks toggle selection instead of opening or closing the swipe layout.
     * Within this class only a long press changes it, and only to true; setSwipeMode is the way to
     * turn it off.
     */
    private boolean swipeMode;

    /**
     * Holds the views of one row and installs its click handlers once at creation; the static
     * helpers below turn a click into an action on the operation at the holder's current position.
     */
    public final class OperationViewHolder extends RecyclerView.ViewHolder {
        private final View container;
        private final ImageView primaryButton;
        private final ImageView secondaryButton;
        private final ImageView typeIndicator;
        private final ImageView companyIcon;
        private final ImageView zoneIcon;
        private final TextView plate;
        private final TextView model;
        private final TextView startDate;
        private final TextView endDate;
        private final TextView amount;
        private final TextView locality;

        public OperationViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.operacion_seleccion);
            this.primaryButton = itemView.findViewById(R.id.operacion_boton_principal);
            this.secondaryButton = itemView.findViewById(R.id.operacion_boton_secundario);
            this.typeIndicator = itemView.findViewById(R.id.operacion_tipo);
            this.companyIcon = itemView.findViewById(R.id.operacion_empresa);
            this.zoneIcon = itemView.findViewById(R.id.operacion_icono_zona);
            this.plate = itemView.findViewById(R.id.operacion_matricula);
            this.model = itemView.findViewById(R.id.operacion_modelo);
            this.startDate = itemView.findViewById(R.id.operacion_fecha_inicio);
            this.endDate = itemView.findViewById(R.id.operacion_fecha_fin);
            this.amount = itemView.findViewById(R.id.operacion_importe);
            this.locality = itemView.findViewById(R.id.operacion_localidad);
            // Finger swiping is turned off, so a SwipeLayout root opens or closes only through
            // onItemClickAt; a root of any other type skips this step.
            SwipeLayout swipeLayout;
            if (itemView instanceof SwipeLayout) {
                swipeLayout = (SwipeLayout) itemView;
            } else {
                swipeLayout = null;
            }
            if (swipeLayout != null) {
                swipeLayout.setSwipeEnabled(false);
            }
            // Listeners capture the holder, not a position, because RecyclerView reuses holders
            // for different rows; each handler asks withAdapterPosition for the position when the
            // click happens.
            itemView.setOnClickListener(view -> onItemClick(this, OperationAdapter.this, itemView, view));
            itemView.setOnLongClickListener(view -> onItemLongClick(OperationAdapter.this, this, view));
            this.primaryButton.setOnClickListener(view -> onPrimaryButtonClick(this, OperationAdapter.this, view));
            this.secondaryButton.setOnClickListener(view -> onSecondaryButtonClick(this, OperationAdapter.this, view));
            // The type indicator triggers the tertiary action, so this view works as a button as
            // well as the colour marker set in onBindViewHolder.
            this.typeIndicator.setOnClickListener(view -> onTertiaryButtonClick(this, OperationAdapter.this, view));
        }

        public final TextView getAmount() {
            return this.amount;
        }

        public final ImageView getCompanyIcon() {
            return this.companyIcon;
        }

        public final View getContainer() {
            return this.container;
        }

        public final TextView getEndDate() {
            return this.endDate;
        }

        public final TextView getLocality() {
            return this.locality;
        }

        public final TextView getModel() {
            return this.model;
        }

        public final TextView getPlate() {
            return this.plate;
        }

        public final TextView getStartDate() {
            return this.startDate;
        }

        public final ImageView getTypeIndicator() {
            return this.typeIndicator;
        }

        public final ImageView getZoneIcon() {
            return this.zoneIcon;
        }

        /**
         * Runs the tertiary callback, if any, with the operation at position; position must index
         * the current operations list, or get throws.
         */
        public static Unit runTertiaryAction(OperationAdapter operationAdapter, int position) {
            Function1<? super Operacion, Unit> onTertiaryAction = operationAdapter.getOnTertiaryAction();
            if (onTertiaryAction != null) {
                onTertiaryAction.invoke(operationAdapter.getOperations().get(position));
            }
            return Unit.INSTANCE;
        }

        // In selection mode a click toggles the item; otherwise it opens or closes the swipe layout
        public static Unit onItemClickAt(OperationAdapter operationAdapter, View itemView, int position) {
            Operacion operacion = operationAdapter.getOperations().get(position);
            if (operationAdapter.isSwipeMode()) {
                Map<Operacion, Boolean> map = OperationAdapter.getSelections(operationAdapter);
                Boolean selected = OperationAdapter.getSelections(operationAdapter).get(operacion);
                // A missing entry counts as unselected, so the first toggle stores true; the row
                // is then rebound so its selection overlay follows the new flag.
                map.put(operacion, !(selected != null ? selected.booleanValue() : false));
                operationAdapter.notifyItemChanged(position);
            } else if (itemView instanceof SwipeLayout) {
                SwipeLayout swipeLayout = (SwipeLayout) itemView;
                SwipeLayout.Status openStatus = swipeLayout.getOpenStatus();
                // Only the settled Open and Close states react; a click while the layout is in any
                // other status is ignored.
                if (openStatus == SwipeLayout.Status.Open) {
                    swipeLayout.close();
                } else if (openStatus == SwipeLayout.Status.Close) {
                    // The true argument asks for an animated open.
                    swipeLayout.open(true);
                }
            }
            return Unit.INSTANCE;
        }

        /**
         * Same toggle as the swipeMode branch of onItemClickAt, but reached from a long press in
         * any mode: a first long press on an unselected row sets swipeMode and stores true for
         * that row.
         */
        public static Unit toggleSelection(OperationAdapter operationAdapter, int position) {
            Operacion operacion = operationAdapter.getOperations().get(position);
            Map<Operacion, Boolean> map = OperationAdapter.getSelections(operationAdapter);
            Boolean selected = OperationAdapter.getSelections(operationAdapter).get(operacion);
            map.put(operacion, !(selected != null ? selected.booleanValue() : false));
            operationAdapter.notifyItemChanged(position);
            return Unit.INSTANCE;
        }

        /**
         * Runs the primary callback with the row's operation, or does nothing when the callback is
         * null.
         */
        public static Unit runPrimaryAction(OperationAdapter operationAdapter, int position) {
            Function1<? super Operacion, Unit> onPrimaryAction = operationAdapter.getOnPrimaryAction();
            if (onPrimaryAction != null) {
                onPrimaryAction.invoke(operationAdapter.getOperations().get(position));
            }
            return Unit.INSTANCE;
        }

        /**
         * Mirror of runPrimaryAction for the secondary callback.
         */
        public static Unit runSecondaryAction(OperationAdapter operationAdapter, int position) {
            Function1<? super Operacion, Unit> onSecondaryAction = operationAdapter.getOnSecondaryAction();
            if (onSecondaryAction != null) {
                onSecondaryAction.invoke(operationAdapter.getOperations().get(position));
            }
            return Unit.INSTANCE;
        }

        private static void onTertiaryButtonClick(OperationViewHolder holder, OperationAdapter adapter, View view) {
            ViewHolderExtensionsKt.withAdapterPosition(holder, position -> runTertiaryAction(adapter, (Integer) position));
        }

        private static void onItemClick(OperationViewHolder holder, OperationAdapter adapter, View itemView, View view) {
            ViewHolderExtensionsKt.withAdapterPosition(holder, position -> onItemClickAt(adapter, itemView, (Integer) position));
        }

        // A long press enters selection mode and toggles the pressed item
        private static boolean onItemLongClick(OperationAdapter adapter, OperationViewHolder holder, View view) {
            adapter.setSwipeMode(true);
            ViewHolderExtensionsKt.withAdapterPosition(holder, position -> toggleSelection(adapter, (Integer) position));
            // Returning true consumes the long press, so the regular click listener does not also
            // fire for it.
            return true;
        }

        private static void onPrimaryButtonClick(OperationViewHolder holder, OperationAdapter adapter, View view) {
            ViewHolderExtensionsKt.withAdapterPosition(holder, position -> runPrimaryAction(adapter, (Integer) position));
        }

        private static void onSecondaryButtonClick(OperationViewHolder holder, OperationAdapter adapter, View view) {
            ViewHolderExtensionsKt.withAdapterPosition(holder, position -> runSecondaryAction(adapter, (Integer) position));
        }
    }

    /**
     * Any of the three callbacks may be null. The Context is used only later, to make the
     * LayoutInflater; list and selection map start empty until setOperations is called.
     */
    public OperationAdapter(Context context, Function1<? super Operacion, Unit> onPrimaryAction, Function1<? super Operacion, Unit> onSecondaryAction, Function1<? super Operacion, Unit> onTertiaryAction) {
        this.onPrimaryAction = onPrimaryAction;
        this.onSecondaryAction = onSecondaryAction;
        this.onTertiaryAction = onTertiaryAction;
        this.inflater = LazyKt.lazy(() -> createInflater(context));
        this.operations = CollectionsKt.emptyList();
        this.selections = new LinkedHashMap<>();
    }

    /**
     * Static accessor the view holder uses; it returns the live map, so writes through it change
     * the adapter's selection state.
     */
    public static final Map<Operacion, Boolean> getSelections(OperationAdapter adapter) {
        return adapter.selections;
    }

    private static final DecimalFormat createCurrencyFormat() {
        // DecimalFormat(String) takes separators from the default locale: 12.5 becomes "12.50 €"
        // where the decimal separator is a point and "12,50 €" where it is a comma. The euro sign
        // is literal text, and rounding is half-even, so 0.125 gives "0.12 €".
        return new DecimalFormat("0.00 €");
    }

    private final DecimalFormat getCurrencyFormat() {
        return this.currencyFormat.getValue();
    }

    private final LayoutInflater getInflater() {
        return this.inflater.getValue();
    }

    private static final LayoutInflater createInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public final Function1<? super Operacion, Unit> getOnTertiaryAction() {
        return this.onTertiaryAction;
    }

    public final Function1<? super Operacion, Unit> getOnSecondaryAction() {
        return this.onSecondaryAction;
    }

    public final Function1<? super Operacion, Unit> getOnPrimaryAction() {
        return this.onPrimaryAction;
    }

    public final List<Operacion> getOperations() {
        return this.operations;
    }

    /**
     * Keeps entries whose flag is true and returns their operations in the map's insertion order,
     * which is the order setOperations saw them: with operations A, B, C and C then A selected,
     * the result is [A, C]. Nothing selected gives an empty list, and each call builds a new list.
     */
    public final List<Operacion> getSelectedOperations() {
        Map<Operacion, Boolean> map = this.selections;
        LinkedHashMap<Operacion, Boolean> linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry<Operacion, Boolean> entry : map.entrySet()) {
            if (entry.getValue()) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        ArrayList<Operacion> arrayList = new ArrayList<>(linkedHashMap.size());
        Iterator<Map.Entry<Operacion, Boolean>> it = linkedHashMap.entrySet().iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().getKey());
        }
        return arrayList;
    }

    public final boolean isSwipeMode() {
        return this.swipeMode;
    }

    @Override
    public int getItemCount() {
        return this.operations.size();
    }

    @Override
    public void onBindViewHolder(OperationViewHolder holder, int position) {
        // Every view is set on each bind, since a reused holder would otherwise keep the previous
        // row's values.
        Operacion operacion = this.operations.get(position);
        // INVISIBLE keeps the overlay's space in unselected rows. An operation with no map entry is
        // shown as unselected.
        holder.getContainer().setVisibility(Boolean.TRUE.equals(this.selections.get(operacion)) ? View.VISIBLE : View.INVISIBLE);
        holder.getCompanyIcon().setVisibility(operacion.isEmpresa() ? View.VISIBLE : View.INVISIBLE);
        // Picasso loads the zone icon asynchronously into the reused ImageView; a new load into
        // the same view replaces the one started for its previous row.
        Picasso.get().load(operacion.getIconoZona()).into(holder.getZoneIcon());
        // Company operations get the aviso colour and every other operation the
        // operacion_particular colour.
        holder.getTypeIndicator().setBackgroundResource(operacion.isEmpresa() ? R.color.aviso : R.color.operacion_particular);
        holder.getPlate().setText(operacion.getMatricula());
        holder.getModel().setText(operacion.getModeloVehiculo());
        holder.getStartDate().setText(operacion.getFechaIncio());
        holder.getEndDate().setText(operacion.getFechaFinListado());
        holder.getAmount().setText(getCurrencyFormat().format(operacion.getImporte()));
        holder.getLocality().setText(operacion.getNombreLocalidad());
    }

    @Override
    public OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent
        // still supplies layout params.
        return new OperationViewHolder(getInflater().inflate(R.layout.item_operacion, parent, false));
    }

    public final void setSwipeMode(boolean swipeMode) {
        this.swipeMode = swipeMode;
    }

    /**
     * Keeps the given list itself, not a copy, and discards all selections: every operation gets a
     * fresh false flag, so a refresh also clears what the user had checked, while swipeMode stays
     * as it was. Then every row is redrawn.
     */
    public final void setOperations(List<Operacion> value) {
        this.operations = value;
        this.selections = new LinkedHashMap<>();
        Iterator<Operacion> it = this.operations.iterator();
        while (it.hasNext()) {
            this.selections.put(it.next(), Boolean.FALSE);
        }
        notifyDataSetChanged();
    }

    public final void updateOperation(Operacion operacion) {
        Iterator<Operacion> it = this.operations.iterator();
        int index = 0;
        int position;
        while (true) {
            if (it.hasNext()) {
                // Matches by id rather than equality, so an edited copy of an operation finds its
                // row; when ids repeat the first match wins.
                if (it.next().getId() == operacion.getId()) {
                    position = index;
                    break;
                }
                index++;
            } else {
                position = -1;
                break;
            }
        }
        // An unknown id leaves everything untouched. Example: ids [7, 9, 12] and an update for id
        // 9 give position 1, so index 1 of a copied list is replaced.
        if (position != -1) {
            // Copied because operations may be an immutable list, such as the initial empty one,
            // on which set would throw.
            List<Operacion> list = CollectionsKt.toMutableList((Collection<Operacion>) this.operations);
            list.set(position, operacion);
            // Going through setOperations rebuilds the selection map, so updating one operation
            // also clears all selections.
            setOperations(list);
            notifyItemChanged(position);
        }
    }
}
