/*
 * Login screen that checks both fields are filled, then posts the email, the password and a Base64
 * device string to the login endpoint. When the JSON reply carries an employee object, the object,
 * the token and the employee id are saved in the perpusnas2022 shared preferences, which
 * LokasiActivity reads later, and the screen is replaced by MainActivity. An error key, a null
 * body or a network failure is shown as a toast, and the button label is restored so the user can
 * retry.
 */
package ixrerel.mojokerto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    protected EditText editTextUsername, editTextPassword;
    protected Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The returned id is discarded here, so this call only logs the device details.
        // prosesLogin builds the id again when it sends the request.
        getUniqueId();

        initializeComponents();

    }

    protected void initializeComponents() {

        editTextUsername = findViewById(R.id.edit_username);
        editTextPassword = findViewById(R.id.edit_password);

        buttonLogin = findViewById(R.id.button_login);
        buttonLogin.setOnClickListener(this);

    }

    protected void prosesLogin() {

        String username = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();
        String imei = getUniqueId();

        // Both checks run before the early return so each empty field gets its own error. When
        // both are empty, focus ends on the password field.
        editValidation(username, editTextUsername);
        editValidation(password, editTextPassword);
        if (username.equals("") || password.equals("")) {
            return;
        }

        // The label acts as the busy indicator, and both callbacks set it back to Login.
        buttonLogin.setText("Loading ...");

        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().login(username, password, imei);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                buttonLogin.setText("Login");

                try {
                    // Retrofit gives a null body for non-2xx responses.
                    if (response.body() == null) {
                        Toast.makeText(LoginActivity.this, "error, kembali kemudian coba lagi!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(response.body().string());

                    // An error key takes priority. A reply with neither error nor employee changes
                    // nothing except the button label.
                    if (jsonResponse.has("error")) {
                        Toast.makeText(LoginActivity.this, jsonResponse.getString("error"), Toast.LENGTH_SHORT).show();
                    } else if (jsonResponse.has("employee")) {

                        JSONObject employee = jsonResponse.getJSONObject("employee");
                        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // employee holds the whole object as a JSON string, and token is the
                        // session value that later screens pass to the Api2 calls.
                        editor.putString("employee", employee.toString());
                        editor.apply();
                        editor.putString("token", jsonResponse.getString("token"));
                        editor.apply();
                        editor.putString("division_id", employee.getString("id"));
                        editor.apply();

                        Toast.makeText(LoginActivity.this, "Login berhasil", Toast.LENGTH_SHORT).show();

                        // Finishing removes the login screen, so pressing back in MainActivity
                        // does not return here.
                        finish();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));

                    }
                } catch (IOException e) {
                    // Read and parse failures are only logged, and the user gets no message.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                buttonLogin.setText("Login");

            }
        });
    }

    /*
     * Validasi edittext apakah sudah diisi atau belum
     * */
    protected void editValidation(String column, EditText editColumn) {

        if (column.equals("")) {
            editColumn.setError("Kolom ini harus dilengkapi");
            editColumn.requestFocus();
        }

    }

    /**
     * Joins the manufacturer, model, release, SDK level and the http.agent system property, then
     * Base64-encodes the UTF-8 bytes. With Base64.DEFAULT the output is wrapped at 76 characters
     * and ends with a newline, and those line breaks are sent inside the imei field.
     */
    protected String getUniqueId() {

        String deviceInfo = "ANDROID:" + Build.MANUFACTURER +
                "," + "MODEL:" + Build.MODEL +
                "," + "RELEASE:" + Build.VERSION.RELEASE +
                "," + "SDK VERSION:" + Build.VERSION.SDK_INT +
                "," + "UUID:" + System.getProperties().getProperty("http.agent");

        Log.d("TAG", "getUniqueId: " + deviceInfo);

        // If the conversion throws, the empty array is encoded instead, so the method still
        // returns a non-null string.
        byte[] data = new byte[0];
        try {
            data = deviceInfo.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /*
     * Button onclick listener setting
     * */
    @Override
    public void onClick(View v) {
        if (v == buttonLogin) {
            prosesLogin();
        }
    }
}
