package com.fennebex.oracarapp.money;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.Launch;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ProbeTest {
    @Before
    public void start() {
        TestHost.start();
    }

    @Test public void history() { Money.fromMenu(R.id.menu_historico, HistoricoOperacionesActivity.class); }
    @Test public void fines() { Money.fromMenu(R.id.menu_sanciones, ListadoSancionesActivity.class); }
    @Test public void recharges() { Money.fromMenu(R.id.menu_recargas, ListadoRecargasActivity.class); }
    @Test public void cards() { Money.fromMenu(R.id.menu_metodos_pago, MetodosPagoActivity.class); }
    @Test public void shops() { Money.fromMenu(R.id.menu_comercios, ListadoComerciosActivity.class); }
}
