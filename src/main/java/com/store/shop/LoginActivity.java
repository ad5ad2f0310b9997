/*
 * Gates entry to MainActivity behind a six-character code checked against a remote endpoint.
 * onCreate skips straight to MainActivity when a code is already stored in preferences; otherwise
 * it builds the form, wires D-pad focus handling, and sends button presses through validateMec.
 * validateMec issues a Volley GET; a response without an error or blocking status stores the code
 * and the raw JSON, then moves on. A "vencido" or "bloqueado" status instead opens a
 * non-cancelable dialog. The request queue is created in onCreate and stopped in onDestroy.
 */
package com.store.shop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Preference file read at startup and written after a successful check; both places use this
     * name, so changing it in one place alone means a stored code is never found.
     */
    private static final String PREFS_NAME = "revenda_prefs";
    private static final String API_BASE   = "https://store.example";
    /**
     * Query prefix; the code is appended through Uri.encode, so characters such as '&' or spaces
     * cannot alter the query string.
     */
    private static final String API_MEC    = API_BASE + "/api/mec.php?mec=";

    private EditText    mecInput;
    private View        mecInputCard;
    private View        loginBtn;
    private ProgressBar progressBar;
    private TextView    errorText;
    /**
     * Created only after the early-exit check, so it stays null when onCreate returns early;
     * onDestroy guards for that.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String savedMec = prefs.getString("mec", "");
        // A non-empty stored code means a previous check passed; finish() drops this screen so
        // Back from MainActivity does not return here, and the return skips setContentView,
        // leaving every view field null.
        if (!savedMec.isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        requestQueue = Volley.newRequestQueue(this);

        mecInput     = findViewById(R.id.mecInput);
        mecInputCard = findViewById(R.id.mecInputCard);
        loginBtn     = findViewById(R.id.loginBtn);
        progressBar  = findViewById(R.id.progressBar);
        errorText    = findViewById(R.id.errorText);

        setupTvNavigation();

        loginBtn.setOnClickListener(v -> {
            String mec = mecInput.getText().toString().trim();
            // Only the length is checked, after trimming: " 123456 " becomes "123456" and passes,
            // and so does "A1B2C3", since digits are not enforced.
            if (mec.length() != 6) {
                errorText.setText("Digite os 6 digitos do MEC");
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            validateMec(mec);
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view fields are null when onCreate returned early; posting defers the focus request
        // until the view has been laid out again.
        if (mecInputCard != null && loginBtn != null) {
            mecInputCard.post(() -> mecInputCard.requestFocus());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    private void validateMec(String mec) {
        // Disabling the button blocks a second request while one is in flight; both callbacks
        // re-enable it before anything else.
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        loginBtn.setEnabled(false);

        JsonObjectRequest request = new JsonObjectRequest(
            com.android.volley.Request.Method.GET,
            API_MEC + Uri.encode(mec),
            null,
            response -> {
                progressBar.setVisibility(View.GONE);
                loginBtn.setEnabled(true);
                try {
                    // An "error" key wins over any status, and its text is shown unchanged.
                    if (response.has("error")) {
                        errorText.setText(response.getString("error"));
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }

                    // A missing status defaults to an empty string, which counts as active and
                    // falls through to saving.
                    String status = response.optString("status", "");
                    if ("vencido".equals(status) || "bloqueado".equals(status)) {
                        showExpiredModal(response);
                        return;
                    }

                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so MainActivity can read the values right away.
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                        .edit()
                        .putString("mec",           mec)
                        .putString("revenda_data",  response.toString())
                        .apply();

                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    // Any exception in this block, including one from starting MainActivity, ends
                    // here with the button already re-enabled.
                    errorText.setText("Erro ao processar resposta");
                    errorText.setVisibility(View.VISIBLE);
                }
            },
            error -> {
                progressBar.setVisibility(View.GONE);
                loginBtn.setEnabled(true);
                errorText.setText("Erro de conexao. Verifique sua internet.");
                errorText.setVisibility(View.VISIBLE);
            }
        );

        // 15000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void setupTvNavigation() {
        // Focus rests on the card rather than the text field; D-pad center or Enter on the card
        // hands focus to mecInput for typing.
        mecInputCard.setNextFocusDownId(R.id.loginBtn);
        loginBtn.setNextFocusUpId(R.id.mecInputCard);

        mecInputCard.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled; returning true consumes the key, while false lets
            // default handling run.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                loginBtn.requestFocus();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                mecInput.requestFocus();
                return true;
            }
            return false;
        });

        loginBtn.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mecInputCard.requestFocus();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // performClick runs the same length check and validateMec path as a touch.
                loginBtn.performClick();
                return true;
            }
            return false;
        });

        // One listener shared by both views scales the focused view to 104% over 120 ms and back
        // to 100% when it loses focus.
        View.OnFocusChangeListener focusAnim = (v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.04f).scaleY(1.04f).setDuration(120).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
            }
        };
        mecInputCard.setOnFocusChangeListener(focusAnim);
        loginBtn.setOnFocusChangeListener(focusAnim);

        // Posted so focus is requested after the first layout pass.
        mecInputCard.post(() -> mecInputCard.requestFocus());
    }

    private void showExpiredModal(JSONObject response) {
        // A missing nome_loja falls back to a default label; a missing whatsapp hides the WhatsApp
        // button entirely.
        String nomeLoja  = response.optString("nome_loja", "Sua Loja");
        String whatsapp  = response.optString("whatsapp", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Acesso Expirado");
        builder.setMessage("A revenda " + nomeLoja + " esta vencida ou bloqueada.");
        // Only the buttons dismiss the dialog; "Fechar" has no listener, so it just closes,
        // leaving the user on this screen with nothing saved.
        builder.setCancelable(false);
        if (!whatsapp.isEmpty()) {
            builder.setPositiveButton("WhatsApp", (d, w) -> {
                // ACTION_VIEW lets the system choose which app opens the chat link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://wa.me/" + whatsapp));
                startActivity(intent);
            });
        }
        builder.setNegativeButton("Fechar", null);
        builder.show();
    }
}
