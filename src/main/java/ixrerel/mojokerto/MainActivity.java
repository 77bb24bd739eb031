/*
 * Home screen logic. onCreate checks the stored token and binds four buttons. Datang, Pulang and
 * Apel each call pilihAbsen, which starts LokasiActivity with that word as kode and the saved face
 * photo as stroke. Rekam Wajah opens the camera; onActivityResult encodes the photo and rekamWajah
 * uploads it, saving it as the dataset only after the server replies with success.
 */
package ixrerel.mojokerto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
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
 * Home screen: the attendance choices, each opening LokasiActivity with its kode and the stored face
 * dataset as stroke, and the face recording that stores that dataset.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code the camera result is matched against before the photo is uploaded.
     */
    private static final int CAMERA_REQUEST = 1888;

    protected String token;
    protected Button buttonDatang, buttonPulang, buttonApel, buttonRekam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkLogin();
        initializeComponents();
        GlobalHelper.menuBottom(this);
    }

    protected void checkLogin() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        // Null means no login has stored a token. The activity then closes and opens the login
        // screen, though onCreate still binds the views afterwards.
        token = pref.getString("token", null);
        if (token == null) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    protected void initializeComponents() {
        buttonDatang = findViewById(R.id.button_datang);
        buttonPulang = findViewById(R.id.button_pulang);
        buttonApel = findViewById(R.id.button_apel);
        buttonRekam = findViewById(R.id.button_rekam);
        buttonDatang.setOnClickListener(this);
        buttonPulang.setOnClickListener(this);
        buttonApel.setOnClickListener(this);
        buttonRekam.setOnClickListener(this);
    }

    /**
     * kode is the button's word, e.g. "Apel". stroke is null until a face photo has been accepted
     * once, and LokasiActivity then receives that null.
     */
    protected void pilihAbsen(String kode) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        startActivity(new Intent(this, LokasiActivity.class)
                .putExtra("kode", kode)
                .putExtra("stroke", pref.getString("dataset", null)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // Only a confirmed capture is uploaded, so a cancelled camera leaves the stored
            // dataset untouched.
            rekamWajah(GlobalHelper.encodePhoto(data));
        }
    }

    /**
     * Sends the face photo; once the server accepts it, it is stored as the "dataset".
     */
    protected void rekamWajah(String image) {
        // Shows the request is running, and both callbacks restore "Rekam Wajah".
        buttonRekam.setText("Loading ...");
        Call<ResponseBody> call = RetrofitClient2.getInstance().getApi2().rekam(token, image);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                buttonRekam.setText("Rekam Wajah");
                try {
                    // Retrofit gives a null body for non-2xx responses.
                    if (response.body() == null) {
                        Toast.makeText(MainActivity.this, "error, kembali kemudian coba lagi!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    // An "error" key wins over "success" when both are present, and a reply with
                    // neither changes nothing.
                    if (jsonResponse.has("error")) {
                        Toast.makeText(MainActivity.this, jsonResponse.getString("error"), Toast.LENGTH_SHORT).show();
                    } else if (jsonResponse.has("success")) {
                        // The image is saved only after a success reply, so a refused or failed
                        // upload keeps the previous dataset that pilihAbsen hands on.
                        getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE).edit()
                                .putString("dataset", image).apply();
                        Toast.makeText(MainActivity.this, jsonResponse.getString("success"), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No reply came at all, so nothing is stored.
                Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                buttonRekam.setText("Rekam Wajah");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a fixed kode word. LokasiTest relies on Datang and Apel listing
        // different locations.
        if (v == buttonDatang) {
            pilihAbsen("Datang");
        }

        if (v == buttonPulang) {
            pilihAbsen("Pulang");
        }

        if (v == buttonApel) {
            pilihAbsen("Apel");
        }

        if (v == buttonRekam) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        }
    }
}
