/*
 * Shows a reseller's app catalog for the code saved at login, downloads chosen APKs into
 * app-specific external storage and hands them to the system installer. On start it reads the
 * saved code and cached JSON from shared preferences, draws the cached catalog at once, then
 * fetches fresh data. loadRevendaData and performSearch both refill appList, which AppAdapter
 * binds into a grid of one or two columns depending on orientation. On TV-like devices a key
 * listener shared by the RecyclerView and every card moves focusedPosition across the grid and
 * starts a download on center or enter. Download progress, completion and errors come back through
 * DownloadHelper callbacks into a progress dialog and then an install prompt.
 */
package com.store.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Preferences file holding the saved code (KEY_MEC) and the last raw server JSON (KEY_DATA);
     * logout clears the whole file, so both are removed together.
     */
    private static final String PREFS_NAME = "revenda_prefs";
    private static final String KEY_MEC = "mec";
    private static final String KEY_DATA = "revenda_data";
    private static final String API_BASE = "https://catalog.example";
    /**
     * Both endpoints end with the code as a query value; callers append it URL-encoded, and
     * performSearch may add an &q= term after API_SEARCH.
     */
    private static final String API_MEC = API_BASE + "/api/mec.php?mec=";
    private static final String API_SEARCH = API_BASE + "/api/revenda_search.php?mec=";

    private ImageView logoImage, bgImage;
    private TextView titleText, subtitleText, footerText, emptyText;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout offlineBanner;

    private RequestQueue requestQueue;
    private AppAdapter appAdapter;
    /**
     * Shared by the adapter, the key listener and both loaders; it is cleared and refilled in
     * place so the adapter keeps reading the same list object.
     */
    private List<AppItem> appList;
    /**
     * Empty means nobody is logged in; onCreate redirects to login when the stored value is empty.
     */
    private String currentMec = "";
    /**
     * Replaced on every showDownloadDialog call; updateDownloadProgress and hideDownloadDialog act
     * only while the current one is showing.
     */
    private Dialog downloadDialog;

    /**
     * Index into appList of the card holding TV focus, or -1 before any card was focused;
     * dispatchKeyEvent uses -1 as its cue to focus item 0.
     */
    private int focusedPosition = -1;
    private boolean isTvMode = false;
    /**
     * Built once in setupTvNavigation and attached to the RecyclerView and to every bound card;
     * outside TV mode it stays null, so cards get a null key listener.
     */
    private View.OnKeyListener tvKeyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and the adapter must exist before applyData draws the cached JSON,
        // and the login check must run before any request because the request URL uses currentMec.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        requestQueue = Volley.newRequestQueue(this);

        logoImage = findViewById(R.id.logoImage);
        bgImage = findViewById(R.id.bgImage);
        titleText = findViewById(R.id.titleText);
        subtitleText = findViewById(R.id.subtitleText);
        searchInput = findViewById(R.id.searchInput);
        recyclerView = findViewById(R.id.recyclerView);
        footerText = findViewById(R.id.footerText);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        offlineBanner = findViewById(R.id.offlineBanner);

        int orientation = getResources().getConfiguration().orientation;
        // One column in portrait, two in landscape; onConfigurationChanged reapplies the same
        // rule.
        int spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

        appList = new ArrayList<>();
        appAdapter = new AppAdapter();
        recyclerView.setAdapter(appAdapter);

        // Detectar modo TV
        isTvMode = isRunningOnTv();
        if (isTvMode) {
            // The key listener installed here reads the layout manager and appList only when a key
            // arrives, so it can be set up before any data loads.
            setupTvNavigation();
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        currentMec = prefs.getString(KEY_MEC, "");

        // Verifica se tem MEC salvo, se não, volta pra LoginActivity
        if (currentMec.isEmpty()) {
            // finish plus return stops the rest of setup, so without a code nothing cached is
            // drawn and no request is sent.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Cached JSON is drawn at once so the catalog appears even offline; a malformed cache is
        // only logged and the network load below still runs.
        String saved = prefs.getString(KEY_DATA, "");
        if (!saved.isEmpty()) {
            try {
                applyData(new JSONObject(saved));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fresh data replaces the cached view when it arrives; on a network error the cached list
        // stays and the offline banner appears.
        loadRevendaData(currentMec);

        // Setup de foco no campo de busca para TV
        if (isTvMode) {
            View searchCard = findViewById(R.id.searchCard);
            if (searchCard != null) {
                // These listeners replace the ones setupTvNavigation set on the same view, so this
                // click handler, which has no performClick, is the one in effect; the
                // next-focus-down link set there still holds.
                searchCard.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        v.animate().scaleX(1.02f).scaleY(1.02f).setDuration(150).start();
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                    }
                });

                searchCard.setOnClickListener(v -> {
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(searchInput, 0);
                });
            }
        }

        // Search runs on the keyboard's search action or an Enter key-down; the query is trimmed
        // and, when empty, sent without the q parameter.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                            event.getAction() == KeyEvent.ACTION_DOWN)) {
                performSearch(searchInput.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Called instead of recreation only when the manifest declares the activity handles
        // orientation changes; a new GridLayoutManager changes the column count while the adapter
        // and appList stay.
        super.onConfigurationChanged(newConfig);
        int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

        // REATIVA O FOCO AO MUDAR ORIENTAÇÃO
        if (isTvMode && !appList.isEmpty()) {
            // Focus goes back to item 0 rather than staying put; the 300 ms delay gives the new
            // layout manager time to attach rows, since focusItemAt ignores positions with no
            // attached view.
            focusedPosition = 0;
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                focusItemAt(0);
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is created before the login check in onCreate, so it is non-null here even
        // when onCreate ended early.
        requestQueue.stop();
    }

    /**
     * Three outcomes: an error field shows the message and logs out, a status of vencido or
     * bloqueado opens the expired dialog without caching anything, and any other response is
     * cached and then drawn.
     */
    private void loadRevendaData(String mec) {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET,
                API_MEC + Uri.encode(mec),
                null,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    offlineBanner.setVisibility(View.GONE);

                    // Checked before status, so a response carrying both an error and a status
                    // logs out.
                    if (response.has("error")) {
                        Toast.makeText(this, response.optString("error"), Toast.LENGTH_LONG).show();
                        logout();
                        return;
                    }

                    String status = response.optString("status", "");
                    if ("vencido".equals(status) || "bloqueado".equals(status)) {
                        showExpiredModal(response);
                        return;
                    }

                    // The raw response is cached whole before parsing, and onCreate draws exactly
                    // this string on the next start.
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                            .putString(KEY_MEC, mec)
                            .putString(KEY_DATA, response.toString())
                            .apply();

                    applyData(response);
                },
                error -> {
                    // Any failure leaves the current list as it is, whether it came from the cache
                    // or is still empty.
                    progressBar.setVisibility(View.GONE);
                    offlineBanner.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "Sem conexao. Usando dados salvos.", Toast.LENGTH_SHORT).show();
                }
        );
        // 15000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Requires config and apps, and for each app id, name, icon and apk; a missing key throws into
     * the catch. Header texts set before the throw stay, but appList is only swapped after every
     * item parses, so a bad item leaves the old list shown.
     */
    private void applyData(JSONObject response) {
        try {
            JSONObject config = response.getJSONObject("config");

            // Each header field falls back to its built-in text when config lacks the key.
            titleText.setText(config.optString("title", "Dowloader"));
            subtitleText.setText(config.optString("subtitle", "Loja de Aplicativos"));

            String logoUrl = config.optString("logo", "");
            if (!logoUrl.isEmpty()) {
                Glide.with(this).load(logoUrl).placeholder(R.drawable.ic_launcher_foreground).into(logoImage);
            }

            String bgUrl = config.optString("background", "");
            // Loads only when a background URL is given and the bgImage view was found.
            if (!bgUrl.isEmpty() && bgImage != null) {
                Glide.with(this).load(bgUrl).into(bgImage);
            }

            footerText.setText(config.optString("footer", "Todos os direitos reservados"));

            JSONArray apps = response.getJSONArray("apps");
            List<AppItem> items = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                AppItem item = new AppItem(
                        app.getInt("id"),
                        app.getString("name"),
                        app.getString("icon"),
                        app.getString("apk")
                );
                // Prefers description and falls back to desc; {"desc":"Player"} yields Player, and
                // with neither key the text is empty.
                String description = app.optString("description", "");
                if (description.isEmpty()) {
                    description = app.optString("desc", "");
                }
                item.description = description;
                items.add(item);
            }
            appList.clear();
            appList.addAll(items);
            appAdapter.notifyDataSetChanged();

            emptyText.setVisibility(appList.isEmpty() ? View.VISIBLE : View.GONE);

            // FORÇA O FOCO COM DELAY
            if (isTvMode && !appList.isEmpty()) {
                focusedPosition = 0;
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    focusItemAt(0);
                }, 400);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Erro ao processar dados", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike applyData it reads only apps, ignores config and never touches the cache; a response
     * without apps just hides the spinner. focusedPosition is not reset here, and focusItemAt and
     * the enter handler both range-check it.
     */
    private void performSearch(String query) {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        // For code "A 1" and query "tv box" the query string becomes mec=A%201&q=tv%20box, since
        // Uri.encode turns spaces into %20.
        String url = API_SEARCH + Uri.encode(currentMec);
        if (!query.isEmpty()) {
            url += "&q=" + Uri.encode(query);
        }

        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (response.has("apps")) {
                            JSONArray apps = response.getJSONArray("apps");
                            List<AppItem> items = new ArrayList<>();
                            for (int i = 0; i < apps.length(); i++) {
                                JSONObject app = apps.getJSONObject(i);
                                AppItem item = new AppItem(
                                        app.getInt("id"),
                                        app.getString("name"),
                                        app.getString("icon"),
                                        app.getString("apk")
                                );
                                String description = app.optString("description", "");
                                if (description.isEmpty()) {
                                    description = app.optString("desc", "");
                                }
                                item.description = description;
                                items.add(item);
                            }
                            appList.clear();
                            appList.addAll(items);
                            appAdapter.notifyDataSetChanged();
                            emptyText.setVisibility(appList.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Erro na busca", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Erro na busca", Toast.LENGTH_SHORT).show();
                }
        );
        req.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * A null or empty apkUrl stops before any dialog or file work, so the user only sees a toast.
     */
    private void downloadApp(int appId, String appName, String apkUrl) {
        if (apkUrl == null || apkUrl.isEmpty()) {
            Toast.makeText(this, "URL do APK nao disponivel", Toast.LENGTH_SHORT).show();
            return;
        }

        String safeName = appName.replaceAll("[^a-zA-Z0-9\u00c0-\u00ff ._-]", "").trim();
        if (safeName.isEmpty()) safeName = "app_" + appId;
        String fileName = safeName + ".apk";

        // Files go into a downloads folder under the app's external files directory, created on
        // first use.
        File downloadDir = new File(getExternalFilesDir(null), "downloads");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        File outputFile = new File(downloadDir, fileName);

        showDownloadDialog(appName);

        // The callbacks touch views and show toasts directly, so they must be delivered on the
        // main thread.
        DownloadHelper.downloadFile(apkUrl, outputFile, new DownloadHelper.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                updateDownloadProgress(progress);
            }

            @Override
            public void onComplete(File file) {
                hideDownloadDialog();
                // A file of 10000 bytes or fewer counts as a failed download and gets the retry
                // message instead of the install prompt.
                if (file.exists() && file.length() > 10000) {
                    Toast.makeText(MainActivity.this, "Download concluido!", Toast.LENGTH_SHORT).show();
                    showInstallDialog(file, appName);
                } else {
                    Toast.makeText(MainActivity.this, "Erro no download. Tente novamente.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String error) {
                hideDownloadDialog();
                Toast.makeText(MainActivity.this, "Erro no download: " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Not cancelable, so only hideDownloadDialog, called from onComplete or onError, closes it.
     */
    private void showDownloadDialog(String appName) {
        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.dialog_download);
        downloadDialog.setCancelable(false);

        if (downloadDialog.getWindow() != null) {
            downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        TextView tvName = downloadDialog.findViewById(R.id.dialogAppName);
        if (tvName != null) {
            tvName.setText("Baixando " + appName + "...");
        }

        downloadDialog.show();
    }

    /**
     * Reuses the name line for the percentage, so the first progress update replaces the app name
     * set in showDownloadDialog.
     */
    private void updateDownloadProgress(int progress) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            TextView tvName = downloadDialog.findViewById(R.id.dialogAppName);
            if (tvName != null) {
                tvName.setText("Baixando... " + progress + "%");
            }
        }
    }

    private void hideDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Not cancelable; DEPOIS just closes the prompt and leaves the file where it was downloaded.
     */
    private void showInstallDialog(File file, String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download Concluido");
        builder.setMessage("O aplicativo " + appName + " foi baixado com sucesso. Deseja instalar agora?");
        builder.setCancelable(false);
        builder.setPositiveButton("INSTALAR AGORA", (dialog, which) -> installApk(file));
        builder.setNegativeButton("DEPOIS", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * From Android 7 (N) plain file URIs can't be passed to other apps, so a content URI is built
     * through the FileProvider whose authority is the package name plus .fileprovider, which must
     * match the provider declared in the manifest; older versions pass the file URI directly.
     */
    private void installApk(File file) {
        try {
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                apkUri = Uri.fromFile(file);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // setFlags replaces any earlier flags, so the read grant has to be added after it with
            // addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Exception e) {
            // Catches both a file outside the FileProvider's configured paths and a device with no
            // activity able to open the package.
            Toast.makeText(this, "Erro ao abrir instalador: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be dismissed by touch or back; the user picks the WhatsApp button, shown
     * only when the response has a whatsapp value, or Sair, which logs out.
     */
    private void showExpiredModal(JSONObject response) {
        String nomeLoja = response.optString("nome_loja", "Sua Loja");
        String whatsapp = response.optString("whatsapp", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Acesso Expirado");
        builder.setMessage("A revenda " + nomeLoja + " esta vencida ou bloqueada.");
        builder.setCancelable(false);

        if (!whatsapp.isEmpty()) {
            builder.setPositiveButton("WhatsApp", (dialog, which) -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://wa.me/" + whatsapp));
                startActivity(i);
            });
        }

        builder.setNegativeButton("Sair", (dialog, which) -> logout());
        builder.show();
    }

    private void logout() {
        // Clears the code and the cached catalog together before returning to login, so the next
        // start cannot draw the old store.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().clear().apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * super is not called, so back never closes this screen; leaving goes through Home or logout.
     */
    @Override
    public void onBackPressed() {
        // Bloqueia botão voltar
        Toast.makeText(this, "Pressione Home para sair", Toast.LENGTH_SHORT).show();
    }

    // ==================== NAVEGAÇÃO DE CONTROLE REMOTO (TV BOX) ====================

    private boolean isRunningOnTv() {
        // Verifica se está rodando em TV Box
        return getPackageManager().hasSystemFeature("android.hardware.type.television") ||
                getPackageManager().hasSystemFeature("android.software.leanback") ||
                android.os.Build.MANUFACTURER.toLowerCase().contains("amlogic") ||
                android.os.Build.MANUFACTURER.toLowerCase().contains("rockchip") ||
                android.os.Build.MODEL.toLowerCase().contains("tv") ||
                android.os.Build.MODEL.toLowerCase().contains("box");
    }

    /**
     * Links the search card down to the grid and installs a key listener that does its own grid
     * movement by span count instead of relying on default focus search.
     */
    private void setupTvNavigation() {
        // Configura a busca para navegação TV
        View searchCard = findViewById(R.id.searchCard);
        if (searchCard != null) {
            searchCard.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.animate().scaleX(1.02f).scaleY(1.02f).setDuration(150).start();
                } else {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                }
            });

            searchCard.setOnClickListener(v -> {
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                searchInput.performClick();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(searchInput, 0);
            });

            // Pressing down on the search card moves focus into the grid.
            searchCard.setNextFocusDownId(R.id.recyclerView);
        }

        // RecyclerView focusable
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);
        // FOCUS_AFTER_DESCENDANTS lets cards take focus first and the RecyclerView itself only
        // when no card can.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Navegação manual entre itens
        tvKeyListener = (v, keyCode, event) -> {
            // Only key-down moves focus; key-up returns false so other handlers still see it.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            // The cast holds because onCreate and onConfigurationChanged both install a
            // GridLayoutManager.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            int totalItems = appList.size();

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With two columns, up from position 3 goes to 1; from 1 it leaves the grid
                    // for the search card.
                    if (focusedPosition >= spanCount) {
                        focusedPosition -= spanCount;
                        focusItemAt(focusedPosition);
                        return true;
                    }
                    // Volta pro campo de busca
                    if (searchCard != null) {
                        searchCard.requestFocus();
                        return true;
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // With two columns and 5 items, down from 3 gives 3+2=5, which is not below 5,
                    // so the key is not handled; with 6 items it moves to 5.
                    if (focusedPosition + spanCount < totalItems) {
                        focusedPosition += spanCount;
                        focusItemAt(focusedPosition);
                        return true;
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // With two columns, position 2 starts a row (2 % 2 == 0), so left is not
                    // handled there, while from 3 it moves to 2; in one column any position above
                    // 0 moves back one.
                    if (focusedPosition > 0) {
                        // Na borda esquerda do grid, a tecla não é tratada aqui
                        if (spanCount == 1 || focusedPosition % spanCount != 0) {
                            focusedPosition--;
                            focusItemAt(focusedPosition);
                            return true;
                        }
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With two columns, position 1 ends a row (1 % 2 == 1), so right is not
                    // handled there; in one column right moves to the next item, just like down.
                    if (focusedPosition < totalItems - 1) {
                        // Na borda direita do grid, a tecla não é tratada aqui
                        if (spanCount == 1 || focusedPosition % spanCount != spanCount - 1) {
                            focusedPosition++;
                            focusItemAt(focusedPosition);
                            return true;
                        }
                    }
                    return false;

                // The key is consumed even when focusedPosition is out of range, so center and
                // enter never fall through from the grid; in range they download the focused app.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Baixa o app selecionado
                    if (focusedPosition >= 0 && focusedPosition < totalItems) {
                        AppItem app = appList.get(focusedPosition);
                        downloadApp(app.id, app.name, app.apk);
                    }
                    return true;

                default:
                    return false;
            }
        };
        // The same listener is also set on each card in onBindViewHolder, because keys go to the
        // focused card rather than the RecyclerView.
        recyclerView.setOnKeyListener(tvKeyListener);
    }

    /**
     * Works only for a position whose view is currently attached; for any other position it does
     * nothing at all, including the scroll.
     */
    private void focusItemAt(int position) {
        if (position < 0 || position >= appList.size()) return;

        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            // requestFocus fires the card's focus listener in the adapter, which sets
            // focusedPosition and scales the item view.
            view.requestFocus();
            recyclerView.smoothScrollToPosition(position);

            // Destaca o card
            View card = view.findViewById(R.id.appCard);
            if (card != null) {
                card.animate().scaleX(1.04f).scaleY(1.04f).setDuration(150).start();
            }
        }
    }

    /**
     * Returns the card inside an item view to normal scale, reversing the 1.04 scale applied by
     * focusItemAt.
     */
    private void resetFocusAnimation(View view) {
        View card = view.findViewById(R.id.appCard);
        if (card != null) {
            card.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }

    /**
     * Returns null when the position has no attached view, as findViewByPosition does for rows
     * that are off screen.
     */
    private RecyclerView.ViewHolder getViewHolderAt(int position) {
        View v = recyclerView.getLayoutManager().findViewByPosition(position);
        if (v != null) {
            return recyclerView.getChildViewHolder(v);
        }
        return null;
    }

    /**
     * Runs before any view's key listener; on the first navigation key it schedules focusing item
     * 0 and still passes the event on. Up and left do not trigger this.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isTvMode) return super.dispatchKeyEvent(event);

        // Foca o primeiro item na primeira tecla de navegação
        if (focusedPosition == -1 && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                if (!appList.isEmpty()) {
                    // focusedPosition becomes 0 at once, so further keys during the 200 ms delay
                    // don't schedule it again.
                    focusedPosition = 0;
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> focusItemAt(0), 200);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the activity's appList directly, so every change to that list must be followed by a
     * notify call before the next layout.
     */
    class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            AppItem app = appList.get(position);
            holder.name.setText(app.name);
            holder.description.setText(app.description);

            // With an empty icon URL no load starts, so the ImageView keeps whatever it last
            // showed.
            if (!app.icon.isEmpty()) {
                Glide.with(MainActivity.this)
                        .load(app.icon)
                        .placeholder(R.drawable.img_placeholder_512x512)
                        .into(holder.icon);
            }

            // SUPORTE A FOCO PARA TV
            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // getAdapterPosition gives the holder's position at focus time, not the one
                    // captured at bind, and is -1 (NO_POSITION) while an update is pending.
                    focusedPosition = holder.getAdapterPosition();
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                } else {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                }
            });

            // As teclas do controle chegam ao card focado
            holder.itemView.setOnKeyListener(tvKeyListener);

            // Clique pelo card OU pelo botão baixar
            holder.itemView.setOnClickListener(v -> downloadApp(app.id, app.name, app.apk));
            // The card and the button both capture the app bound here, so either click downloads
            // what this row showed at bind time.
            holder.downloadBtn.setOnClickListener(v -> downloadApp(app.id, app.name, app.apk));
        }

        @Override
        public int getItemCount() {
            // Tracks appList directly, so a count taken after clear and before addAll would be
            // zero.
            return appList.size();
        }

        /**
         * Looks up each row's views once when the holder is created, so binding does not search
         * the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name, description;
            ImageView icon;
            CardView downloadBtn, appCard;

            ViewHolder(View v) {
                super(v);
                name = v.findViewById(R.id.appName);
                description = v.findViewById(R.id.appDescription);
                icon = v.findViewById(R.id.appIcon);
                downloadBtn = v.findViewById(R.id.downloadBtn);
                appCard = v.findViewById(R.id.appCard);
            }
        }
    }

    /**
     * One catalog entry; description is set after construction and ends up empty when neither
     * description nor desc was present.
     */
    class AppItem {
        int id;
        String name, icon, apk, description;

        AppItem(int id, String name, String icon, String apk) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.apk = apk;
        }
    }
}
