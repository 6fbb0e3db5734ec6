package com.fennebex.oracarapp.account;

import com.fennebex.oracarapp.AppRunner;
import com.fennebex.oracarapp.TestHost;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.repository.UserSessionRepository;
import com.fennebex.oracarapp.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class LoginTest {
    @Before
    public void start() {
        TestHost.start();
    }

    @Test
    public void loginOpensTheMainScreen() {
        TestHost.login("600111222", "Clave1234");
        CuentaUsuario account = UserSessionRepository.getCurrentUser();
        // The token the server handed out is saved, and the account's town is the current one.
        assertTrue(TestHost.start().state().tokens.containsKey(account.getAccessToken()));
        assertEquals(account.getLocalidadId(), AppHelper.getSavedLocation(RuntimeEnvironment.getApplication()).getId());
    }
}
