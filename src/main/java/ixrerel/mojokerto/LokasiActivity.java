/*
 * Lists the locations for the absence type passed in the kode extra. On create it reads the token
 * and the employee JSON that login stored in the perpusnas2022 preferences, and sends the user to
 * LoginActivity if either is missing. It then sets the title and fetches locations: Apel uses
 * lokasiApel with the employee's division_id, and any other kode uses lokasi. The returned
 * location array becomes LokasiModel rows shown through LokasiAdapter, which also receives kode
 * and stroke so it can pass them on when a row is picked.
 */
package ixrerel.mojokerto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LokasiActivity extends AppCompatActivity implements View.OnClickListener {

    protected String token, kode, stroke, satkerId;
    protected RecyclerView listLokasi;
    protected LokasiAdapter lokasiAdapter;
    protected TextView textJudulLokasi;
    protected Button buttonKembali;
    protected List<LokasiModel> lokasiModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi);

        // The order matters: checkLogin sets token and satkerId, and initializeComponents sets
        // kode, and listLokasi reads all three.
        checkLogin();
        initializeComponents();
        listLokasi();
    }

    protected void checkLogin() {

        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", null);

        String pegawai_string = sharedpreferences.getString("employee", null);
        // Without a stored employee there is no division to read, so the user goes back to login.
        if (pegawai_string == null) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        try {
            JSONObject pegawai = new JSONObject(pegawai_string);
            // The employee's division_id is later sent as satker_id. If parsing fails, satkerId
            // stays null.
            satkerId = pegawai.getString("division_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (token == null) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    protected void initializeComponents() {

        listLokasi  = findViewById(R.id.list_lokasi);
        textJudulLokasi  = findViewById(R.id.text_judul_lokasi);

        Intent intent = getIntent();
        kode = intent.getStringExtra("kode");
        stroke = intent.getStringExtra("stroke");
        // kode comes only from the launching intent. It selects the endpoint in listLokasi and is
        // handed to the adapter.
        textJudulLokasi.setText("Absen " + kode);

        buttonKembali  = findViewById(R.id.button_kembali);
        buttonKembali.setOnClickListener(this);

    }

    protected void listLokasi() {
        Call<ResponseBody> call;
        // The comparison is case-sensitive, and kode must be non-null here because equals is
        // called on it.
        if (kode.equals("Apel")) {
            call = RetrofitClient2.getInstance().getApi2().lokasiApel(token,satkerId);
        } else {
            call = RetrofitClient2.getInstance().getApi2().lokasi(token);
        }

        // The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
        // dismisses it.
        ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setCancelable(false);
        progress.show();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAG", "listLokasi: "+response.body());

                // Any exception from dismissing, such as a window that is no longer attached, is
                // swallowed so that parsing still runs.
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }

                try {

                    if (response.body() == null) {
                        Toast.makeText(LokasiActivity.this, "error, kembali kemudian coba lagi!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(response.body().string());

                    if (jsonResponse.has("error")) {
                        Toast.makeText(LokasiActivity.this, jsonResponse.getString("error"), Toast.LENGTH_SHORT).show();
                    } else if (jsonResponse.has("location")) {

                        JSONArray lokasi = jsonResponse.getJSONArray("location");
                        Log.d("lokasi", lokasi.toString());
                        // Clearing first means a repeated load replaces the rows instead of
                        // appending to them.
                        lokasiModels.clear();

                        for (int i = 0; i < lokasi.length(); i++) {

                            JSONObject row = lokasi.getJSONObject(i);

                            // Each row needs id, name, latitude, longitude and radius. A missing
                            // key throws JSONException, which skips the adapter setup, so no list
                            // is shown.
                            LokasiModel lokasiModel = new LokasiModel(
                                    row.getString("id"),
                                    row.getString("name"),
                                    row.getString("latitude"),
                                    row.getString("longitude"),
                                    row.getString("radius"));

                            lokasiModels.add(lokasiModel);

                        }

                        // A new adapter and vertical layout manager are attached on each
                        // successful load, and the adapter shares the list filled above.
                        lokasiAdapter = new LokasiAdapter(LokasiActivity.this, lokasiModels, kode, stroke);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                        listLokasi.setLayoutManager(mLayoutManager);
                        listLokasi.setAdapter(lokasiAdapter);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(LokasiActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }


    /*
     * Button onclick listener setting
     * */
    @Override
    public void onClick(View v) {
        // The back button only closes this screen.
        if (v == buttonKembali) {
            finish();
        }
    }
}
