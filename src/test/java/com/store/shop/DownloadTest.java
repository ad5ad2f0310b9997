package com.store.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 5 and 6, "Download an app" and "Install the downloaded app", against the stubs/ shop server. */
public class DownloadTest extends ShopTestSupport {

    private MainActivity main;

    private View appCard(int position) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view and waits for the download dialog to go; gives that dialog. */
    static Dialog download(View tapped) {
        tapped.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        return dialog;
    }

    private void openPaidCatalogue() {
        server.markPaid(PAID_SHOP);
        main = CatalogTest.openCatalogue(PAID_SHOP, "").get();
    }

    @Test
    public void aTappedAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        openPaidCatalogue();
        appCard(0).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Baixando Cine Play...", ((TextView) progress.findViewById(R.id.dialogAppName)).getText().toString());
        waitFor(() -> !progress.isShowing());
        assertEquals("Baixando... 100%", ((TextView) progress.findViewById(R.id.dialogAppName)).getText().toString());

        File apk = new File(main.getExternalFilesDir(null), "downloads/Cine Play.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/cineplay.apk")), Files.readAllBytes(apk.toPath()));
        assertEquals("Download concluido!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogTexts().containsAll(java.util.List.of("Download Concluido", "INSTALAR AGORA", "DEPOIS")));

        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.store.shop.fileprovider/downloads/Cine%20Play.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void laterInstallsNothing() {
        openPaidCatalogue();
        download(appCard(0).findViewById(R.id.downloadBtn));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTooSmallOrMissingApkIsAFailedDownload() {
        openPaidCatalogue();
        download(appCard(1).findViewById(R.id.downloadBtn));
        assertEquals("Erro no download. Tente novamente.", ShadowToast.getTextOfLatestToast());
        download(appCard(2));
        assertEquals("Erro no download: HTTP 404", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anAppWithoutApkUrlFetchesNothing() {
        openPaidCatalogue();
        Dialog before = ShadowDialog.getLatestDialog();
        appCard(3).performClick();
        assertEquals("URL do APK nao disponivel", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(new File(main.getExternalFilesDir(null), "downloads/Guia TV.apk").exists());
    }
}
