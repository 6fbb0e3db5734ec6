/*
 * Checks the list of shops that sell parking credit, and that tapping a phone number opens the
 * dialer with it.
 */
package com.fennebex.oracarapp.money;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.activitys.ListadoComerciosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ShopsTest {
    @Before
    public void start() {
        // Only the stub's responses are needed; this test never reads its State.
        TestHost.start();
    }

    /** The shops that sell parking credit, with a tap on a phone number to call it. */
    @Test
    public void listTheShopsAndCallOne() {
        ListadoComerciosActivity shops = Money.fromMenu(R.id.menu_comercios, ListadoComerciosActivity.class).get();
        ListView list = shops.findViewById(R.id.commerceList);
        TestHost.rows(list, 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Estanco Plaza Mayor", ((TextView) row.findViewById(R.id.row_nombre_comercio)).getText().toString());
        // Row 1's phone view is hidden, so only row 0's number is tapped.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.row_telefono_comercio).getVisibility());
        row.findViewById(R.id.row_telefono_comercio).performClick();
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is involved.
        Intent call = shadowOf(shops).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:961234567", call.getDataString());
    }
}
