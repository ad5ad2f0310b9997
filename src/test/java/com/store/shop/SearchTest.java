package com.store.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4, "Search the catalogue", against the stubs/ shop server. */
public class SearchTest extends ShopTestSupport {

    @Test
    public void theSearchActionListsOnlyTheMatchingApps() {
        server.markPaid(PAID_SHOP);
        MainActivity main = CatalogTest.openCatalogue(PAID_SHOP, "").get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        EditText search = main.findViewById(R.id.searchInput);
        View progress = main.findViewById(R.id.progressBar);

        search.setText("  RADIO ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> progress.getVisibility() == View.GONE);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Radio Mini"));

        search.setText("nada assim");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.emptyText).isShown());

        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(4, list.getAdapter().getItemCount());

        server.stop();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Erro na busca", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFoundAppWithoutAnIconIsReportedAndTheListKept() {
        server.markPaid(CatalogTest.BROKEN_SHOP);
        MainActivity main = CatalogTest.openCatalogue(CatalogTest.BROKEN_SHOP, CatalogTest.SAVED).get();
        ShadowToast.reset();
        ((EditText) main.findViewById(R.id.searchInput)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Erro na busca", ShadowToast.getTextOfLatestToast());
        CatalogTest.assertSavedAppsShown(main);
    }
}
