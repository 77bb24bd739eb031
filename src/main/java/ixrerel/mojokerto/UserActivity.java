/*
 * Account screen that lets a logged-in user change their password, upload their stored face
 * dataset, or log out. onCreate first reads the session token from the "perpusnas2022" preferences
 * and only then wires the buttons; that token field is sent with the password and dataset
 * requests. Each request runs asynchronously through RetrofitClient2, and its callback restores
 * the button label and shows the server's "error" or "success" text as a toast. Logout clears the
 * session keys whether or not the server answers, then opens the login screen. The bottom menu
 * replaces this screen with the chosen tab's screen.
 */
package ixrerel.mojokerto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bottom-menu tabs, looked up and given click handlers in menu_bottom.
     */
    protected LinearLayout layoutUser;
    protected LinearLayout layoutHome;
    protected LinearLayout layoutHistory;
    protected LinearLayout layoutTidakHadir;

    protected EditText editPassword;
    /**
     * Session token read by checkLogin, null when no session is stored; change_password and
     * backupwajah receive it as their first argument.
     */
    protected String token;
    protected Button buttonSimpan;
    protected Button buttonLogout;
    protected Button buttonGantihp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // finish() only schedules the close, so even with no token onCreate carries on into
        // initializeComponents and menu_bottom before the screen goes away.
        checkLogin();
        initializeComponents();
        menu_bottom();
    }


    protected void initializeComponents() {
        editPassword = findViewById(R.id.edit_password);
        buttonSimpan = findViewById(R.id.button_simpan);
        buttonLogout = findViewById(R.id.button_logout);
        buttonGantihp = findViewById(R.id.button_gantihp);
        // This activity is the single listener for all three buttons; onClick tells them apart by
        // comparing the view with each field.
        buttonLogout.setOnClickListener(this);
        buttonSimpan.setOnClickListener(this);
        buttonGantihp.setOnClickListener(this);
    }

    /**
     * A missing token means there is no session, so this screen closes and LoginActivity opens
     * instead.
     */
    protected void checkLogin() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        token = pref.getString("token", null);
        if (token == null) {
            finish();
            startActivity(new Intent(UserActivity.this, LoginActivity.class));
        }
    }

    protected void menu_bottom() {
        layoutHome = findViewById(R.id.layout_home);
        layoutHistory = findViewById(R.id.layout_history);
        layoutTidakHadir = findViewById(R.id.layout_tidakhadir);
        layoutUser = findViewById(R.id.layout_user);

        // Each tab finishes this screen before starting its target, so the screen being left is
        // not kept behind the new one; the user tab restarts this same activity.
        layoutHome.setOnClickListener(v -> {
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        });

        layoutTidakHadir.setOnClickListener(v -> {
            finish();
            startActivity(new Intent(getApplicationContext(), KetidakhadiranActivity.class));
        });

        layoutUser.setOnClickListener(v -> {
            finish();
            startActivity(new Intent(getApplicationContext(), UserActivity.class));
        });

        layoutHistory.setOnClickListener(v -> {
            finish();
            startActivity(new Intent(getApplicationContext(), RiwayatActivity.class));
        });
    }

    protected void logout() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        // Reads the token from preferences again instead of using the field, and passes it to the
        // logout call even if it is null.
        String token = pref.getString("token", null);
        Call<ResponseBody> call = RetrofitClient2.getInstance().getApi2().logout(token);

        // Both callbacks run the same cleanup, so the local session ends even when the server
        // cannot be reached.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hapus_session();

                finish();
                startActivity(new Intent(UserActivity.this, LoginActivity.class));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hapus_session();
                finish();
                startActivity(new Intent(UserActivity.this, LoginActivity.class));

            }
        });
    }

    /**
     * Removes the four session keys; apply() updates the in-memory preferences at once and writes
     * to disk in the background, so checkLogin on the next screen already finds no token.
     */
    protected void hapus_session() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.remove("employee");
        editor.remove("token");
        editor.remove("kelengkapan_id");
        editor.remove("dataset");

        editor.apply();
    }

    protected void simpan_password() {
        String password = editPassword.getText().toString();

        // Only an empty string is rejected here; any other text, spaces included, goes to the
        // server.
        if (password.equals("")) {
            editPassword.setError("Kolom ini harus dilengkapi");
            editPassword.requestFocus();
            return;
        }

        // The label serves as a busy indicator; both callbacks set it back to "Simpan".
        buttonSimpan.setText("Loading ...");
        Call<ResponseBody> call = RetrofitClient2.getInstance().getApi2().change_password(token,password);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                buttonSimpan.setText("Simpan");
                try {
                    // Retrofit gives a null body for non-2xx responses.
                    if (response.body() == null) {
                        Toast.makeText(UserActivity.this, "error, kembali kemudian coba lagi!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The body can be read only once. If the JSON holds both "error" and
                    // "success", only the error is shown; if it holds neither, nothing is shown.
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    if (jsonResponse.has("error")) {
                        Toast.makeText(UserActivity.this, jsonResponse.getString("error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (jsonResponse.has("success")) {
                        Toast.makeText(UserActivity.this, jsonResponse.getString("success"), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(UserActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                buttonSimpan.setText("Simpan");
            }
        });    }

    protected void gantihp() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        // The face data saved in preferences; null or empty means no face has been recorded yet,
        // so no request is sent.
        String dataset = pref.getString("dataset", null);
        if(dataset == null || dataset.equals("")) {
            Toast.makeText(this, "Anda Belum Rekam Wajah", Toast.LENGTH_SHORT).show();
            return;
        }

        buttonGantihp.setText("Loading ...");
        Call<ResponseBody> call = RetrofitClient2.getInstance().getApi2().backupwajah(token, dataset);
        
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                buttonGantihp.setText("Ganti HP");
                try {
                    // Logs the status code and the response summary before the body is checked.
                    Log.d("TAG", "onResponse: "+response.code());
                    Log.d("TAG", "onResponse: "+response.toString());
                    // Retrofit gives a null body for non-2xx responses.
                    if (response.body() == null) {
                        Toast.makeText(UserActivity.this, "error, kembali kemudian coba lagi!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    if (jsonResponse.has("error")) {
                        Toast.makeText(UserActivity.this, jsonResponse.getString("error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (jsonResponse.has("success")) {
                        Toast.makeText(UserActivity.this, jsonResponse.getString("success"), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(UserActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                buttonGantihp.setText("Ganti HP");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs rather than else-ifs, but only one can match because the three
        // buttons are distinct views.
        if (v == buttonLogout) {
            logout();
        }

        if (v == buttonSimpan) {
            simpan_password();
        }

        if (v == buttonGantihp) {
            gantihp();
        }
    }
}
