/*
 * Lists the user's attendance records and a percentage for one month and year, chosen with two
 * spinners that start on the current month and year. onCreate reads the stored token, builds the
 * spinners, loads the current month once and wires the bottom tabs. A spinner change updates bulan
 * or tahun and calls tampilkan_riwayat only when the value differs, and each new request cancels
 * the one before it. Each reply with attendances replaces list with fresh rows and binds them to
 * the ListView through a SimpleAdapter.
 */
package ixrerel.mojokerto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RiwayatActivity extends AppCompatActivity{

    /**
     * The number before the dot is what gets sent as the month, and entry i stands for month i +
     * 1, which is why the initial selection is the month number minus one.
     */
    protected static final String[] listBulan = new String[]{"1. Januari", "2. Februari", "3. Maret", "4. April", "5. Mei", "6. Juni", "7. Juli", "8. Agustus", "9. September", "10. Oktober", "11. Nopember", "12. Desember"};
    /**
     * The current year back to 2021. No selection is set for this spinner, so it starts on the
     * first entry, the current year, and its first selection callback does not reload.
     */
    protected static final String[] listTahun;

    static {
        ArrayList<String> tahunSampai2021 = new ArrayList<>();
        // Built once when the class loads, counting down from the clock's current year; with
        // current year N the array has N − 2020 entries, newest first, and it is empty if the
        // clock reads a year before 2021.
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year >= 2021; year--) {
            tahunSampai2021.add(String.valueOf(year));
        }
        listTahun = tahunSampai2021.toArray(new String[0]);
    }

    protected LinearLayout layoutHome;
    protected LinearLayout layoutHistory;
    protected LinearLayout layoutTidakHadir;
    protected LinearLayout layoutUser;
    protected Spinner spinnerBulan;
    protected Spinner spinnerTahun;
    protected TextView textPersentase;
    protected ListView listRiwayat;

    protected String token;
    protected String pegawaiId;

    protected String bulan;
    protected String tahun;

    /**
     * Replaced, not cleared, on each reply with attendances, so an adapter already set keeps its
     * own list until the new one is bound.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * The most recent history request, kept only so the next call to tampilkan_riwayat can cancel
     * it.
     */
    private Call<ResponseBody> riwayatCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before checkLogin so the view lookups that follow work; if checkLogin
        // finishes the activity, the remaining setup and the first request still run.
        setContentView(R.layout.activity_riwayat);
        checkLogin();
        initializeComponents();
        // The first load uses the current month and year; the spinners' first callbacks see
        // unchanged values and do not repeat it.
        tampilkan_riwayat();
        menu_bottom();
    }

    protected void checkLogin(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        this.token = pref.getString("token", null);
        // With no employee stored, the empty record has no "id", and the token check below sends
        // the user to login.
        String pegawai_string = pref.getString("employee", "{}");
        try {
            // getString throws when "id" is missing, which leaves pegawaiId null.
            this.pegawaiId = new JSONObject(pegawai_string).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.token == null) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    protected void initializeComponents(){
        this.spinnerBulan = findViewById(R.id.spinner_bulan);
        this.spinnerTahun = findViewById(R.id.spinner_tahun);
        this.textPersentase= findViewById(R.id.text_persentase);
        this.listRiwayat = findViewById(R.id.list_riwayat);

        // Pattern "M" gives the month without a leading zero, e.g. "3" for March, matching the
        // text before the dot in listBulan, so the first selection callback finds bulan unchanged
        // and does not reload.
        DateFormat dateFormat = new SimpleDateFormat("M");
        Date date = new Date();

        this.bulan = dateFormat.format(date);
        // tahun starts equal to listTahun[0], the entry the year spinner shows by default.
        this.tahun = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));


//      Bulan
        ArrayAdapter<String> adapterBulan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listBulan);
        spinnerBulan.setAdapter(adapterBulan);
        spinnerBulan.setSelection(Integer.parseInt(dateFormat.format(date)) - 1);
        spinnerBulan.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String currentString = adapterBulan.getItem(i);
                    // the month number is the part before the dot, e.g. "3. Maret" -> "3"
                    String[] separated = currentString.split("\\.");
                    Log.d("TAG", "onItemSelected: " + currentString) ;
                    Log.d("TAG", "onItemSelected: " + String.valueOf(separated.length)) ;

                    // Picking the month already shown sends no new request.
                    if(!bulan.equals(separated[0])){
                        bulan = separated[0];
                        tampilkan_riwayat();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            }
        );


//      Tahun
        ArrayAdapter<String> adapterTahun = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listTahun);
        spinnerTahun.setAdapter(adapterTahun);
        spinnerTahun.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Only a different year reloads; the chosen month is kept.
                        if(!tahun.equals(adapterTahun.getItem(i))) {
                            tahun = adapterTahun.getItem(i);
                            tampilkan_riwayat();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
    }

    protected void menu_bottom(){
        layoutHome = findViewById(R.id.layout_home);
        layoutHistory = findViewById(R.id.layout_history);
        layoutTidakHadir= findViewById(R.id.layout_tidakhadir);
        layoutUser = findViewById(R.id.layout_user);

        // Each tab finishes this screen before opening its target; the history tab opens a fresh
        // RiwayatActivity, which resets the month and year to the current ones.
        layoutHome.setOnClickListener((view) -> {
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        });

        layoutTidakHadir.setOnClickListener((view) -> {
            finish();
            startActivity(new Intent(getApplicationContext(), KetidakhadiranActivity.class));
        });

        layoutUser.setOnClickListener((view) -> {
            finish();
            startActivity(new Intent(getApplicationContext(), UserActivity.class));
        });


        layoutHistory.setOnClickListener((view) -> {
            finish();
            startActivity(new Intent(getApplicationContext(), RiwayatActivity.class));
        });
    }

    protected void tampilkan_riwayat(){
        String bulanNext = (bulan.length() == 1) ? ("0"+ bulan): bulan;
        Log.d("TAG", "tampilkan_riwayat: " + bulanNext + " " + this.tahun) ;
        // The month goes out as bulan without padding, e.g. "3", alongside the year and the stored
        // token.
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().riwayat(
                this.token,
                bulan,
                this.tahun
        );
        // A request for the previous choice is cancelled, so its late reply can't replace this one's rows.
        if (riwayatCall != null) {
            riwayatCall.cancel();
        }
        riwayatCall = call;

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Replies other than 200 are dropped with no message, leaving the screen as it
                    // was.
                    if(response.code() == 200){
                        JSONObject jsonResponse = new JSONObject(response.body().string());
                        // An "error" key wins over data: the dialog is shown and the percentage
                        // and list are left untouched.
                        if(jsonResponse.has("error")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(RiwayatActivity.this);
                            builder.setMessage(jsonResponse.getString("error")).setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                            });

                            AlertDialog alert = builder.create();
                            // A tab may have closed this screen before the reply came.
                            if (!isFinishing()) {
                                alert.show();
                            }
                        }else{
                            // The percentage is updated whenever present, even if the attendance
                            // array later fails to parse.
                            if(jsonResponse.has("persentase")){
                                textPersentase.setText(jsonResponse.getString("persentase") + "%");
                            }

                            if (jsonResponse.has("attendances")) {
                                // A new list is started only when "attendances" is present.
                                // Otherwise a toast is shown and the previous rows stay on screen.
                                list = new ArrayList<>();
                                JSONArray data = jsonResponse.getJSONArray("attendances");
                                Log.d("data", data.toString());
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject row = data.getJSONObject(i);
                                    HashMap<String, String> item = new HashMap<>();

                                    item.put("tanggal", row.getString("date"));
                                    item.put("waktu_datang", row.getString("time_in"));
                                    // time_out is optional; without it the row has no waktu_pulang
                                    // key and SimpleAdapter shows that field empty.
                                    if(row.has("time_out")){
                                        item.put("waktu_pulang", row.getString("time_out"));
                                    }

                                    item.put("kode_datang", row.getString("code"));
                                    // date, time_in, code, location_in and location_out are
                                    // required. One row without them throws JSONException, which
                                    // skips the remaining rows and the adapter update, so the
                                    // previous rows stay on screen.
                                    item.put("keterangan_datang", row.getString("location_in"));

                                    // Both codes come from the same "code" field of the row.
                                    item.put("kode_pulang", row.getString("code"));
                                    item.put("keterangan_pulang", row.getString("location_out"));

                                    list.add(item);
                                }

                                // Keys and view ids are paired by position, so the two arrays must
                                // keep the same order and length.
                                ListAdapter adapter = new SimpleAdapter(
                                        RiwayatActivity.this, list, R.layout.item_riwayat, new String[]{
                                        "tanggal",
                                        "waktu_datang",
                                        "kode_datang",
                                        "keterangan_datang",
                                        "waktu_pulang",
                                        "kode_pulang",
                                        "keterangan_pulang"
                                }, new int[]{
                                        R.id.text_tanggal,
                                        R.id.text_waktu_datang,
                                        R.id.text_kode_datang,
                                        R.id.text_keterangan_datang,
                                        R.id.text_waktu_pulang,
                                        R.id.text_kode_pulang,
                                        R.id.text_keterangan_pulang
                                });
                                listRiwayat.setDivider(null);
                                listRiwayat.setAdapter(adapter);
                            }else{
                                // A 200 reply with neither "error" nor "attendances" ends here
                                // with a timeout toast.
                                Toast.makeText(RiwayatActivity.this, "Server Timeout", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Read and parse failures are only printed; the user sees no message and the
                    // list stays as it was.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Cancels made by tampilkan_riwayat also end here and are skipped, so switching
                // month or year quickly does not show an error toast.
                if (!call.isCanceled()) {
                    Toast.makeText(RiwayatActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
