/*
 * Shows one attendance location on a map and lets the user record attendance there only when the
 * device is inside its radius. The location's name, coordinates, radius, code, stroke value and id
 * come from the launching intent; the overrides give the base activity a map setup, a my-location
 * overlay, a shaded disk of that radius and a marker. Each device fix that reaches
 * onNewLocationAvailable updates the distance, the validity flag and the info text, and the
 * attendance button reads that flag. A valid tap opens face recognition, and only an OK result
 * from it sends the attendance request and returns to MainActivity.
 */
package ixrerel.mojokerto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.constants.GeoConstants;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.ScaleDiskOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import ixrerel.mojokerto.helpers.GlobalHelper;
import ixrerel.mojokerto.recognizer.FaceRecognizerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PetaLokasiActivity extends AbsensiBaseActivity implements View.OnClickListener {

    private static final int CAMERA_REQUEST = 1888;
    /**
     * Request code for the face-recognition launch in prosesAbsen; onActivityResult acts only on
     * results carrying it together with RESULT_OK.
     */
    private static final int FACERECOG_REQUEST = 210;

    protected TextView textInformasiLokasi;
    protected Button buttonAbsen;
    protected Button buttonKembali;
    protected String token;
    /**
     * lat, lng and radius stay as the intent's strings and are parsed at each use: lat and lng as
     * floats, radius as an integer for the disk overlay but as a float for the distance check, so
     * a radius like "100.5" makes scaleDiskLokasiAbsensiOverlay throw.
     */
    protected String lat;
    protected String lng;
    protected String stroke;
    protected String radius;
    protected String nama;
    protected String lokasi_id;
    protected String kode;
    /**
     * Distance from the last device fix to the location; it stays 0 until the first fix arrives.
     */
    protected double jarak = 0;
    /**
     * Starts false, so tapping Absen before any location fix shows the out-of-radius dialog
     * instead of opening face recognition.
     */
    protected Boolean jarak_valid = false;
    /**
     * The last fix's coordinates as strings, sent with the attendance; they are set in the same
     * call that can make jarak_valid true, so they are filled whenever simpanAbsen can be reached.
     */
    private String latPerangkat;
    private String lngPerangkat;

    protected MapView mapView;
    /**
     * Built once from the intent coordinates and shared by the marker and the radius disk.
     */
    private GeoPoint geoLokasiAbsensi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the fields filled before super.onCreate, so whatever the base
        // class does there already finds mapView, radius and geoLokasiAbsensi ready.
        setContentView(R.layout.activity_peta_lokasi);
        // checkLogin may finish the activity, but onCreate carries on, so initializeComponents
        // still needs the intent extras.
        checkLogin();
        initializeComponents();
        super.onCreate(savedInstanceState);
    }

    protected void checkLogin(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        this.token = pref.getString("token", null);
        if(this.token == null){
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    protected void initializeComponents(){
        this.textInformasiLokasi = findViewById(R.id.text_informasi_lokasi);
        this.buttonAbsen = findViewById(R.id.button_absen);
        this.buttonKembali = findViewById(R.id.button_kembali);
        this.mapView = findViewById(R.id.map_view);


        Intent intent = getIntent();
        this.nama = intent.getStringExtra("name");
        this.lat = intent.getStringExtra("latitude");
        this.lng = intent.getStringExtra("longitude");
        this.radius = intent.getStringExtra("radius");
        this.kode = intent.getStringExtra("kode");
        this.stroke = intent.getStringExtra("stroke");
        this.lokasi_id = intent.getStringExtra("id");
        Log.d("intent", intent.getStringExtra("longitude"));

        // A missing latitude or longitude extra, or any non-numeric text, makes parseFloat throw
        // here.
        this.geoLokasiAbsensi = new GeoPoint(Float.parseFloat(this.lat), Float.parseFloat(this.lng));

        buttonAbsen.setOnClickListener(this);
        buttonKembali.setOnClickListener(this);
    }

    @Override
    public MapView getMapView() {
        return this.mapView;
    }

    @Override
    public MyLocationNewOverlay getMyLocationNewOverlay() {
        // A new overlay is made on each call, already listening for GPS fixes, keeping the map
        // centred on the device and drawing its accuracy circle.
        MyLocationNewOverlay myLocationNewOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), mapView);
        myLocationNewOverlay.enableMyLocation();
        myLocationNewOverlay.enableFollowLocation();
        myLocationNewOverlay.setDrawAccuracyEnabled(true);
        return myLocationNewOverlay;
    }

    @Override
    public void setMapView(MapView view) {
        view.getController().setZoom(17.15);
        view.setMultiTouchControls(true);
        view.setHorizontalMapRepetitionEnabled(false);
        view.setVerticalMapRepetitionEnabled(false);
    }

    @Override
    public ScaleDiskOverlay scaleDiskLokasiAbsensiOverlay() {
        // The disk is drawn around the attendance point with the radius in meters, the same value
        // the distance check compares against.
        ScaleDiskOverlay scaleDiskOverlay = new ScaleDiskOverlay(this, geoLokasiAbsensi, Integer.parseInt(this.radius), GeoConstants.UnitOfMeasure.meter);
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.rgb(128, 128, 128));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2f);
        scaleDiskOverlay.setCirclePaint2(circlePaint);
        Paint diskPaint = new Paint();
        diskPaint.setColor(Color.argb(128, 128, 128, 128));
        diskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        scaleDiskOverlay.setCirclePaint1(diskPaint);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // Sizes are multiplied by screen density, so the label is 10 dp text with 2 dp offsets on
        // each side.
        textPaint.setTextSize(10 * this.getDisplayMetrics().density);
        scaleDiskOverlay.setTextPaint(textPaint);
        scaleDiskOverlay.setLabelOffsetBottom((int) (-2 * this.getDisplayMetrics().density));
        scaleDiskOverlay.setLabelOffsetTop((int) (2 * this.getDisplayMetrics().density));
        scaleDiskOverlay.setLabelOffsetLeft((int) (2 * this.getDisplayMetrics().density));
        scaleDiskOverlay.setLabelOffsetRight((int) (-2 * this.getDisplayMetrics().density));
        scaleDiskOverlay.setDisplaySizeMin(100);
        scaleDiskOverlay.setDisplaySizeMax(800);
        return scaleDiskOverlay;
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        return this.getResources().getDisplayMetrics();
    }

    @Override
    public Marker getStartMarker() {
        final Marker startMarker = new Marker(this.mapView);
        startMarker.setPosition(geoLokasiAbsensi);
        startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        startMarker.setIcon(this.getResources().getDrawable(R.drawable.ic_building));
        startMarker.setTitle("Lokasi Absensi");
        startMarker.setSnippet(this.nama);
        return startMarker;
    }

    @Override
    public void onNewLocationAvailable(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        this.latPerangkat = String.valueOf(latitude);
        this.lngPerangkat = String.valueOf(longitude);

        // The helper's distance result is converted to meters; the location coordinates are parsed
        // again on every fix.
        this.jarak = GlobalHelper.getInstance(this).distance(latitude, longitude, Float.parseFloat(this.lat), Float.parseFloat(this.lng)).onConversionKmtoMeter();
        // A fix exactly on the boundary counts as inside: with radius "100", a jarak of 100.0 is
        // valid and 100.5 is not.
        this.jarak_valid = this.jarak > Float.parseFloat(this.radius) ? false : true;

        // The button label and info text are rewritten on each fix, so they follow the latest
        // distance.
        buttonAbsen.setText("Absen " + this.kode);
        String text_jarak = "(TIDAK TERPENUHI)";
        if (this.jarak_valid) {
            text_jarak = "(TERPENUHI)";
        }

        this.textInformasiLokasi.setText(
                String.format(
                        "Nama Lokasi : %s\nJarak : %s %s",
                        this.nama,
                        this.jarak + "m",
                        text_jarak
                )
        );
    }

    protected void prosesAbsen() {
        // The check reads the flag set by the most recent fix; no new reading is taken at tap
        // time.
        if (this.jarak_valid) {
            FaceRecognizerActivity.start(this, 2, 0, FACERECOG_REQUEST, this.stroke);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Tidak Dapat Absen karena lokasi anda berada diluar radius !").setCancelable(false).setPositiveButton("OK", (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Attendance is saved only after face recognition returns OK; MainActivity is started
        // right away, while the request from simpanAbsen completes in the background.
        if (resultCode == RESULT_OK && requestCode == FACERECOG_REQUEST) {
            simpanAbsen();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    protected void simpanAbsen(){
        // Only the first character of kode is sent, so an empty kode throws
        // StringIndexOutOfBoundsException here.
        Call<ResponseBody> call = RetrofitClient2.getInstance().getApi2().hadir(
                this.token,
                this.lokasi_id,
                this.latPerangkat,
                this.lngPerangkat,
                String.valueOf(this.kode.charAt(0)),
                "1"
        );

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses.
                    if (response.body() == null) {
                        Toast.makeText(PetaLokasiActivity.this, "error, kembali kemudian coba lagi!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    // A reply carrying both keys is treated as an error because "error" is checked
                    // first; one with neither key shows nothing.
                    if (jsonResponse.has("error")) {
                        Toast.makeText(PetaLokasiActivity.this, jsonResponse.getString("error"), Toast.LENGTH_SHORT).show();
                    }else if (jsonResponse.has("log")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PetaLokasiActivity.this);
                        // The success message uses the full kode, not the single character that
                        // was sent.
                        builder.setMessage(String.format("Absensi %s Berhasil", PetaLokasiActivity.this.kode)).setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                            dialog.cancel();
                            Intent intent = new Intent(PetaLokasiActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PetaLokasiActivity.this.startActivity(intent);
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (IOException e) {
                    // Read and parse failures are only printed, so the user gets no message.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(PetaLokasiActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two stored buttons; any other view does
        // nothing.
        if (v == buttonKembali) {
            finish();
        }

        if (v == buttonAbsen) {
            this.prosesAbsen();
        }
    }
}
