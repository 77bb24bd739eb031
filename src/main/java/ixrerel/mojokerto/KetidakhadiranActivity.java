/*
 * Lets a logged-in user report an absence. onCreate checks the stored token and binds the form.
 * The photo button opens the camera, and onActivityResult encodes the returned photo into foto.
 * The send button runs kirim, which validates the description, posts the token, kind code,
 * description and photo through Api2, and shows the server's error or success message as a toast.
 */
package ixrerel.mojokerto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import ixrerel.mojokerto.helpers.GlobalHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Absence tab: reports a kind of absence with a description and an optional photo.
 */
public class KetidakhadiranActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches, so only this camera request fills foto.
     */
    private static final int CAMERA_REQUEST = 1888;

    protected String token;
    /**
     * Stays empty when no photo was taken, so kirim then sends an empty string as the photo.
     */
    protected String foto = "";
    protected Spinner spinnerJenis;
    protected EditText editKeterangan;
    protected Button buttonFoto, buttonKirim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ketidakhadiran);
        checkLogin();
        initializeComponents();
        GlobalHelper.menuBottom(this);
    }

    protected void checkLogin() {
        // The token lives in the app's private preferences and is written at login. A null token
        // means there is no session.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        token = pref.getString("token", null);
        // finish only marks the activity to close, so onCreate still goes on to bind the views
        // after this branch.
        if (token == null) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    protected void initializeComponents() {
        spinnerJenis = findViewById(R.id.spinner_jenis);
        editKeterangan = findViewById(R.id.edit_keterangan);
        buttonFoto = findViewById(R.id.button_foto);
        buttonKirim = findViewById(R.id.button_kirim);
        buttonFoto.setOnClickListener(this);
        buttonKirim.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // A new photo replaces any earlier one, and a cancelled capture keeps the previous
            // foto.
            foto = GlobalHelper.encodePhoto(data);
        }
    }

    /**
     * The kind goes to the server as its first letter: "S", "I" or "C".
     */
    protected void kirim() {
        String keterangan = editKeterangan.getText().toString();
        if (keterangan.equals("")) {
            editKeterangan.setError("Kolom ini harus dilengkapi");
            editKeterangan.requestFocus();
            return;
        }

        String kode = String.valueOf(spinnerJenis.getSelectedItem().toString().charAt(0));
        // The label marks a request in flight, and both callbacks put "Kirim" back.
        buttonKirim.setText("Loading ...");
        Call<ResponseBody> call = RetrofitClient2.getInstance().getApi2().tidakHadir(token, kode, keterangan, foto);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                buttonKirim.setText("Kirim");
                try {
                    // Retrofit gives a null body for non-2xx responses.
                    if (response.body() == null) {
                        Toast.makeText(KetidakhadiranActivity.this, "error, kembali kemudian coba lagi!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    // A reply with neither key shows nothing, and a body that is not JSON only
                    // logs the JSONException.
                    if (jsonResponse.has("error")) {
                        Toast.makeText(KetidakhadiranActivity.this, jsonResponse.getString("error"), Toast.LENGTH_SHORT).show();
                    } else if (jsonResponse.has("success")) {
                        Toast.makeText(KetidakhadiranActivity.this, jsonResponse.getString("success"), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures arrive here with no response at all, and their message is shown
                // as it is.
                Toast.makeText(KetidakhadiranActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                buttonKirim.setText("Kirim");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These are two separate checks rather than else-if, but a view can equal only one button,
        // so at most one branch runs.
        if (v == buttonFoto) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        }

        if (v == buttonKirim) {
            kirim();
        }
    }
}
