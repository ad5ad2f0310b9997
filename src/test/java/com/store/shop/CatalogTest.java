package com.store.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 3, "Browse the shop's catalogue", against the stubs/ shop server. */
public class CatalogTest extends ShopTestSupport {

    static final String BROKEN_SHOP = "604251";
    static final String SAVED = "{\"config\":{\"title\":\"Loja Salva\"},\"apps\":["
            + "{\"id\":7,\"name\":\"App Salvo\",\"icon\":\"\",\"apk\":\"\"},"
            + "{\"id\":8,\"name\":\"Outro Salvo\",\"icon\":\"\",\"apk\":\"\"}]}";

    static ActivityController<MainActivity> openCatalogue(String mec, String savedData) {
        saveMec(mec, savedData);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View progress = controller.get().findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        return controller;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int columns(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    public void aPaidShopsCatalogueShowsInOneColumnUprightAndTwoLyingDown() {
        server.markPaid(PAID_SHOP);
        ActivityController<MainActivity> controller = openCatalogue(PAID_SHOP, "");
        MainActivity main = controller.get();
        assertEquals("Loja Centro", text(main, R.id.titleText));
        assertEquals("Apps para sua TV", text(main, R.id.subtitleText));
        assertEquals("Loja Centro - Suporte 24h", text(main, R.id.footerText));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() >= 2);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(java.util.List.of("Cine Play", "Filmes e series", "Radio Mini", "Radios ao vivo")));
        assertFalse(main.findViewById(R.id.emptyText).isShown());
        assertEquals(1, columns(main));

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, main.getResources().getConfiguration().orientation);
        assertEquals(2, columns(main));
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(1, columns(main));

        main.onBackPressed();
        assertEquals("Pressione Home para sair", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aShopWithoutAppsShowsTheEmptyText() {
        server.markPaid(EMPTY_SHOP);
        MainActivity main = openCatalogue(EMPTY_SHOP, "").get();
        assertEquals("Loja Bairro", text(main, R.id.titleText));
        assertTrue(main.findViewById(R.id.emptyText).isShown());
    }

    @Test
    public void offlineTheSavedDataStaysUnderABanner() {
        server.stop();
        MainActivity main = openCatalogue(PAID_SHOP, SAVED).get();
        assertTrue(main.findViewById(R.id.offlineBanner).isShown());
        assertEquals("Sem conexao. Usando dados salvos.", ShadowToast.getTextOfLatestToast());
        assertEquals("Loja Salva", text(main, R.id.titleText));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(PAID_SHOP, saved("mec"));
    }

    @Test
    public void anAppWithoutAnIconLeavesTheShownListWhole() {
        server.markPaid(BROKEN_SHOP);
        MainActivity main = openCatalogue(BROKEN_SHOP, SAVED).get();
        assertEquals("Erro ao processar dados", ShadowToast.getTextOfLatestToast());
        assertSavedAppsShown(main);
    }

    static void assertSavedAppsShown(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(java.util.List.of("App Salvo", "Baixar", "Outro Salvo", "Baixar"), texts(list));
    }

    @Test
    public void anUnpaidShopIsToldItsAccessExpiredAndSairLogsOut() {
        MainActivity main = openCatalogue(PAID_SHOP, "").get();
        assertTrue(dialogTexts().containsAll(java.util.List.of("Acesso Expirado", "WhatsApp", "Sair")));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertLoggedOut(main);
    }

    @Test
    public void anErrorAnswerLogsOut() {
        MainActivity main = openCatalogue("999999", "").get();
        assertEquals("MEC nao encontrado", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(main);
    }

    private static void assertLoggedOut(Activity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, saved("mec"));
        assertStarted(main, LoginActivity.class);
    }
}
