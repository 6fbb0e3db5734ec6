/*
 * Inflates the add-or-edit vehicle form and looks up each view once. The screen then reads its
 * inputs, spinner and buttons as typed fields. It holds no state beyond these references.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennebex.oracarapp.R;

/**
 * View binding of R.layout.nuevo_vehiculo (add or edit a vehicle), written by hand.
 */
public final class NuevoVehiculoBinding {
    /**
     * The form's root; it is returned by getRoot and never attached here.
     */
    private final LinearLayout root;
    public final TextView headerText;
    public final ImageView imageView;
    public final View modelRow;
    public final TextView modelLabel;
    public final EditText modelInput;
    public final View plateRow;
    public final TextView plateLabel;
    public final EditText plateInput;
    public final View typeLayout;
    public final TextView typeLabel;
    public final Spinner typeSpinner;
    public final View descriptionButton;
    public final TextView descriptionLabel;
    public final View helperView;
    public final View saveButton;
    public final TextView buttonLabel;
    public final View deleteButton;

    /**
     * Each lookup searches the whole tree; a missing id leaves its field null.
     */
    private NuevoVehiculoBinding(LinearLayout root) {
        this.root = root;
        this.headerText = root.findViewById(R.id.headerText);
        this.imageView = root.findViewById(R.id.imageView);
        this.modelRow = root.findViewById(R.id.modelRow);
        this.modelLabel = root.findViewById(R.id.modelLabel);
        this.modelInput = root.findViewById(R.id.modelInput);
        this.plateRow = root.findViewById(R.id.plateRow);
        this.plateLabel = root.findViewById(R.id.plateLabel);
        this.plateInput = root.findViewById(R.id.plateInput);
        this.typeLayout = root.findViewById(R.id.typeLayout);
        this.typeLabel = root.findViewById(R.id.typeLabel);
        // The Spinner that shows the vehicle types.
        this.typeSpinner = root.findViewById(R.id.typeSpinner);
        this.descriptionButton = root.findViewById(R.id.descriptionButton);
        this.descriptionLabel = root.findViewById(R.id.descriptionLabel);
        this.helperView = root.findViewById(R.id.helperView);
        this.saveButton = root.findViewById(R.id.saveButton);
        this.buttonLabel = root.findViewById(R.id.buttonLabel);
        // The delete button is looked up here like the other views.
        this.deleteButton = root.findViewById(R.id.deleteButton);
    }

    public static NuevoVehiculoBinding inflate(LayoutInflater inflater) {
        // Cast to LinearLayout, so the layout's root must be one. With no parent, the caller must
        // attach the root itself.
        return new NuevoVehiculoBinding((LinearLayout) inflater.inflate(R.layout.nuevo_vehiculo, null, false));
    }

    public LinearLayout getRoot() {
        // The view to pass to setContentView.
        return root;
    }
}
