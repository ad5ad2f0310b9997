package com.store.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 7, "Drive it with a TV remote", on a TV box (the leanback feature). */
public class TvRemoteTest extends ShopTestSupport {

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void onTheLoginScreenTheRemoteMovesBetweenCardAndEntrar() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View card = login.findViewById(R.id.mecInputCard);
        View entrar = login.findViewById(R.id.loginBtn);
        assertTrue(card.isFocused());
        press(login, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(entrar.isFocused());
        press(login, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(card.isFocused());
        press(login, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(login.findViewById(R.id.mecInput).isFocused());

        ((TextView) login.findViewById(R.id.mecInput)).setText("123");
        entrar.requestFocus();
        press(login, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Digite os 6 digitos do MEC", ((TextView) login.findViewById(R.id.errorText)).getText().toString());
    }

    @Test
    public void onTheCatalogueTheRemoteMovesThroughTheGridAndDownloads() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.software.leanback", true);
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land");
        server.markPaid(PAID_SHOP);
        MainActivity main = CatalogTest.openCatalogue(PAID_SHOP, "").get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View searchCard = main.findViewById(R.id.searchCard);

        // Each key, and the app that then has the focus: the first press focuses the first app, then
        // the two-column grid is walked, its edges included.
        int[][] moves = {{KeyEvent.KEYCODE_DPAD_DOWN, 0}, {KeyEvent.KEYCODE_DPAD_LEFT, 0},
                {KeyEvent.KEYCODE_DPAD_RIGHT, 1}, {KeyEvent.KEYCODE_DPAD_RIGHT, 1}, {KeyEvent.KEYCODE_DPAD_DOWN, 3},
                {KeyEvent.KEYCODE_DPAD_DOWN, 3}, {KeyEvent.KEYCODE_DPAD_LEFT, 2}, {KeyEvent.KEYCODE_DPAD_UP, 0}};
        for (int[] move : moves) {
            press(main, move[0]);
            assertTrue("app " + move[1] + " focused", list.findViewHolderForAdapterPosition(move[1]).itemView.isFocused());
        }
        press(main, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(searchCard.isFocused());
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(main.findViewById(R.id.searchInput).isFocused());

        list.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Baixando Cine Play...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogAppName)).getText().toString());
    }
}
