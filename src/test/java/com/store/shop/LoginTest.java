package com.store.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2, "Log in with a MEC", against the stubs/ shop server. */
public class LoginTest extends ShopTestSupport {

    private Activity login(String mec) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.mecInput)).setText(mec);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> login.findViewById(R.id.loginBtn).isEnabled());
        return login;
    }

    @Test
    public void aPaidShopsMecIsSavedAndOpensTheCatalogue() throws Exception {
        server.markPaid(PAID_SHOP);
        Activity login = login(PAID_SHOP);
        assertStarted(login, MainActivity.class);
        assertEquals(PAID_SHOP, saved("mec"));
        assertEquals("Loja Centro", new JSONObject(saved("revenda_data")).getJSONObject("config").getString("title"));
    }

    @Test
    public void anUnknownMecShowsTheServersError() {
        Activity login = login("999999");
        assertEquals("MEC nao encontrado", ((TextView) login.findViewById(R.id.errorText)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anUnpaidShopIsToldItsAccessExpiredAndNothingIsSaved() {
        Activity login = login(PAID_SHOP);
        assertTrue(dialogTexts().contains("Acesso Expirado"));
        assertTrue(dialogTexts().contains("A revenda Loja Centro esta vencida ou bloqueada."));
        assertTrue(dialogTexts().contains("WhatsApp"));
        assertTrue(dialogTexts().contains("Fechar"));
        assertNull(saved("mec"));
        assertNull(shadowOf(login).getNextStartedActivity());

        login(EMPTY_SHOP);
        assertTrue(dialogTexts().contains("A revenda Loja Bairro esta vencida ou bloqueada."));
        assertFalse(dialogTexts().contains("WhatsApp"));
        assertNull(saved("revenda_data"));
    }

    @Test
    public void withoutTheServerTheConnectionErrorShows() {
        server.stop();
        Activity login = login(PAID_SHOP);
        TextView error = login.findViewById(R.id.errorText);
        assertEquals("Erro de conexao. Verifique sua internet.", error.getText().toString());
        assertTrue(error.isShown());
    }
}
