package com.fennebex.oracarapp.wear;

import android.app.Activity;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.*;
import com.fennebex.oracarapp.activitysProgress.*;
import com.fennebex.oracarapp.ActivitysResultado.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

import static com.fennebex.oracarapp.wear.Watch.*;

@RunWith(AppRunner.class)
@Config(shadows = WearLink.class)
public class WatchTest {
    StubServer server;

    @Before
    public void start() {
        server = TestHost.start();
    }

    @Test
    public void startsAParking() {
        System.out.println("[w] " + System.currentTimeMillis() % 100000);
        TestHost.login("600111222", "Clave1234");
        System.out.println("[w] " + System.currentTimeMillis() % 100000);
        Activity s = open();
        for (int i = 0; i < 4 && !(s instanceof ActivityPrincipal); i++) { System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName()); s = next(); }
        System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName() + " sent " + WearLink.sent);
        s = tap(s, R.id.frame_layout); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = next(); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = pick(s, R.id.wearable_list, "1234BCD"); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = next(); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = pick(s, R.id.wearable_list, "Puerto"); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = next(); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = pick(s, R.id.wearable_list_zonas, "Azul"); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = next(); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName() + text(s, R.id.txt_tiempo) + text(s, R.id.txt_importe));
        s.findViewById(R.id.boton_mas_tiempo).performClick();
        System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + text(s, R.id.txt_tiempo) + text(s, R.id.txt_importe) + text(s, R.id.txt_fecha_fin));
        s = tap(s, R.id.frame_layout); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = next(); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = next(); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = pick(s, R.id.wearable_list_tarjetas, "4242"); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName() + text(s, R.id.txt_saldo));
        s = tap(s, R.id.frame_layout); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName());
        s = next(); System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + s.getClass().getSimpleName() + text(s, R.id.txt_aparcamiento_incorrecto));
        System.out.println("[w] " + System.currentTimeMillis() % 100000 + " " + server.state().activas(1) + " sent " + WearLink.sent);
    }
}
