/*
 * Builds the side menu once per screen. The constructor inflates the layout into the given panel,
 * fills the header from stored values and wires every entry to its target screen. A tap closes the
 * drawer and skips reopening the screen already shown. Otherwise it starts the target and finishes
 * the current screen, unless that is the main one. setUserInfo lets the screen refresh the header
 * later.
 */
package com.fennebex.oracarapp.util;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.AvisoLegalActivity;
import com.fennebex.oracarapp.activitys.HistoricoOperacionesActivity;
import com.fennebex.oracarapp.activitys.ListadoCochesActivity;
import com.fennebex.oracarapp.activitys.ListadoComerciosActivity;
import com.fennebex.oracarapp.activitys.ListadoPreguntasActivity;
import com.fennebex.oracarapp.activitys.ListadoRecargasActivity;
import com.fennebex.oracarapp.activitys.ListadoSancionesActivity;
import com.fennebex.oracarapp.activitys.MetodosPagoActivity;
import com.fennebex.oracarapp.activitys.ModificarDatosActivity;
import com.fennebex.oracarapp.activitys.NotificacionesActivity;
import com.fennebex.oracarapp.activitys.PrincipalActivity;
import com.fennebex.oracarapp.activitys.SoporteActivity;

/**
 * The side menu of the screens with a drawer: a header with the user's name and balance, and one
 * entry for each screen the menu opens. It fills the drawer's panel with R.layout.menu_lateral.
 */
public class DrawerMenuController {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final View panel;
    private final TextView nameText;
    private final TextView balanceText;

    public DrawerMenuController(Activity activity, View panel, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.panel = panel;
        this.drawerLayout = drawerLayout;
        // panel must be a ViewGroup, or the casts here throw. The layout is inflated without
        // attaching and then added by hand, so it becomes the panel's last child.
        View menu = LayoutInflater.from(activity).inflate(R.layout.menu_lateral, (ViewGroup) panel, false);
        ((ViewGroup) panel).addView(menu);
        nameText = menu.findViewById(R.id.menu_nombre);
        balanceText = menu.findViewById(R.id.menu_saldo);
        // The header is filled once here from AppHelper; later changes need setUserInfo.
        setUserInfo(AppHelper.getDisplayName(activity), AppHelper.formatEuros(AppHelper.getBalance(activity)));

        addEntry(menu, R.id.menu_inicio, new Intent(activity, PrincipalActivity.class));
        // Vehicle management: the same list used to pick a vehicle, without going on to park.
        addEntry(menu, R.id.menu_vehiculos, new Intent(activity, ListadoCochesActivity.class).putExtra("entrar", false));
        addEntry(menu, R.id.menu_historico, new Intent(activity, HistoricoOperacionesActivity.class));
        addEntry(menu, R.id.menu_sanciones, new Intent(activity, ListadoSancionesActivity.class));
        addEntry(menu, R.id.menu_recargas, new Intent(activity, ListadoRecargasActivity.class));
        addEntry(menu, R.id.menu_metodos_pago, new Intent(activity, MetodosPagoActivity.class));
        addEntry(menu, R.id.menu_comercios, new Intent(activity, ListadoComerciosActivity.class));
        addEntry(menu, R.id.menu_mis_datos, new Intent(activity, ModificarDatosActivity.class));
        addEntry(menu, R.id.menu_notificaciones, new Intent(activity, NotificacionesActivity.class));
        addEntry(menu, R.id.menu_preguntas, new Intent(activity, ListadoPreguntasActivity.class));
        addEntry(menu, R.id.menu_soporte, new Intent(activity, SoporteActivity.class));
        addEntry(menu, R.id.menu_aviso_legal, new Intent(activity, AvisoLegalActivity.class));
    }

    public void setUserInfo(String name, String formattedBalance) {
        // A null name shows as empty; the balance is set as given.
        nameText.setText(name == null ? "" : name);
        balanceText.setText(formattedBalance);
    }

    private void addEntry(View menu, int id, Intent intent) {
        // Every id must exist in menu_lateral, or findViewById returns null and this line throws.
        menu.findViewById(id).setOnClickListener(v -> {
            // The drawer closes on every tap, even one that opens nothing.
            drawerLayout.closeDrawer(panel);
            // When the entry points to the current screen nothing opens, except for an entry whose
            // intent has "entrar". From HistoricoOperacionesActivity, its own entry only closes
            // the drawer. From ListadoCochesActivity, the vehicles entry opens a fresh list with
            // entrar false.
            if (activity.getClass().getName().equals(intent.getComponent().getClassName())
                    && !intent.hasExtra("entrar")) {
                return;
            }
            // The same Intent object serves every tap of this entry.
            activity.startActivity(intent);
            // The main screen stays under the others; each of them goes back by itself.
            if (!(activity instanceof PrincipalActivity)) activity.finish();
        });
    }
}
