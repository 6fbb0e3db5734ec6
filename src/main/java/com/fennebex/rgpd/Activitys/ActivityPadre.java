/*
 * Base activity that, whenever a layout is set, finds the toolbar and title views and styles them
 * from a customization object passed in the intent. The int extra "tipo_pantalla" picks the
 * source: 0 reads a list customization from "customizacion_lista", 1 reads the notice appearance
 * from "customizacion", and any other value loads no customization and applies no styling.
 * Subclasses call setContentView as usual and get this setup after it. The loaded object stays in
 * package-visible fields for their own use.
 */
package com.fennebex.rgpd.Activitys;

import resourceids.RgpdViewIds;

import com.fennebex.rgpd.Objetos.CustomizacionAvisoTextos;
import com.fennebex.rgpd.Objetos.CustomizacionLeerTextos;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

public class ActivityPadre extends AppCompatActivity {

    Toolbar toolbar;
    TextView titleView;
    CustomizacionLeerTextos listCustomization;
    CustomizacionAvisoTextos appearance;

    private void applyCustomization() {
        // Reads the same extra as loadCustomization, so each branch uses only the object that was
        // loaded for it; a layout without a toolbar skips styling entirely.
        switch (getIntent().getIntExtra("tipo_pantalla", 0)) {
            case 0:
                if (toolbar != null) {
                    // Without "nombre_app", the title view keeps its layout text.
                    if (getIntent().getStringExtra("nombre_app") != null)
                        titleView.setText(getIntent().getStringExtra("nombre_app"));
                    // The customization getters return resource ids, which are resolved to colors,
                    // dimensions and fonts here.
                    toolbar.setBackgroundColor(getResources().getColor(listCustomization.getToolbarColor()));
                    titleView.setTextColor(getResources().getColor(listCustomization.getTitleColor()));
                    // getDimension returns pixels, hence the pixel unit.
                    titleView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(listCustomization.getTitleSize())
                    );
                    titleView.setTypeface(
                            ResourcesCompat.getFont(
                                    this,
                                    listCustomization.getTitleFont()
                            )
                    );
                    titleView.setGravity(
                            listCustomization.getTitleGravity()
                    );
                    toolbar.setVisibility(
                            listCustomization.getToolbarVisibility()
                    );
                    setSupportActionBar(toolbar);
                }
                break;

            case 1:
                // Same steps as case 0, reading the notice appearance instead of the list
                // customization.
                if (toolbar != null) {
                    if (getIntent().getStringExtra("nombre_app") != null)
                        titleView.setText(getIntent().getStringExtra("nombre_app"));
                    toolbar.setBackgroundColor(getResources().getColor(appearance.getToolbarColor()));
                    titleView.setTextColor(getResources().getColor(appearance.getTitleColor()));
                    titleView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(appearance.getTitleSize())
                    );
                    titleView.setTypeface(
                            ResourcesCompat.getFont(
                                    this,
                                    appearance.getTitleFont()
                            )
                    );
                    titleView.setGravity(
                            appearance.getTitleGravity()
                    );
                    toolbar.setVisibility(
                            appearance.getToolbarVisibility()
                    );
                    setSupportActionBar(toolbar);
                }
                break;
        }
    }

    private void initLayout() {
        // The customization is loaded and the views found before styling, since applyCustomization
        // reads both.
        loadCustomization();
        bindToolbar();
        applyCustomization();
    }

    private void loadCustomization() {
        switch (getIntent().getIntExtra("tipo_pantalla", 0)) {
            case 0:
                listCustomization = (CustomizacionLeerTextos) getIntent().getSerializableExtra("customizacion_lista");
                break;

            case 1:
                appearance = (CustomizacionAvisoTextos) getIntent().getSerializableExtra("customizacion");
                break;
        }
    }

    private void bindToolbar() {
        toolbar = findViewById(RgpdViewIds.toolbar);
        if (toolbar != null) {
            // Clears the toolbar's built-in title; the separate title view carries the app name.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        titleView = findViewById(RgpdViewIds.title);
    }

    @Override
    public void setContentView(View view) {
        // Each setContentView overload runs initLayout after the content exists, since the views
        // it looks up come from that content.
        super.setContentView(view);
        initLayout();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initLayout();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initLayout();
    }

}
