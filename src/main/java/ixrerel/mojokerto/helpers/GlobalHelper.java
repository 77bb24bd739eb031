/*
 * Shared helpers for location tracking, the permission prompt, photo encoding and the bottom tab
 * menu. An instance built with a Context streams location fixes to a listener:
 * setOnRequestLocationUpdateListener asks for the last known fix and, if fine location is granted,
 * subscribes to periodic updates on the main looper, and removeLocationUpdates ends that
 * subscription. Distances come from Location.distanceTo and are kept in kilometers; distance(...)
 * wraps one in a new, context-less instance that onConversionKmtoMeter reads. The static methods
 * need no instance.
 */
package ixrerel.mojokerto.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayOutputStream;

import ixrerel.mojokerto.KetidakhadiranActivity;
import ixrerel.mojokerto.MainActivity;
import ixrerel.mojokerto.R;
import ixrerel.mojokerto.RiwayatActivity;
import ixrerel.mojokerto.UserActivity;

public class GlobalHelper {
    /**
     * Kilometers. Only the private constructor used by distance() sets it, so it stays 0 in
     * instances built from a Context.
     */
    private double distance = 0;
    private FusedLocationProviderClient client;
    /**
     * Used for the location client, the permission check, the warning dialog and the settings
     * intent.
     */
    private Context context;
    private OnRequestLocationUpdateListener locationUpdate;
    private LocationCallback locationCallback;

    private GlobalHelper(double distance) {
        this.distance = distance;
    }


    public GlobalHelper(Context context) {
        this.context = context;
    }

    public static GlobalHelper getInstance(Context context) {
        return new GlobalHelper(context);
    }


    /**
     * Distance between two points in kilometers, rounded to two decimals.
     */
    public double getCountDistance(double lat_a, double lng_a, double lat_b, double lng_b) {
        Location user = new Location("Titik GPS");
        user.setLatitude(lat_a);
        user.setLongitude(lng_a);
        Location lokasi = new Location("Titik Absensi");
        lokasi.setLatitude(lat_b);
        lokasi.setLongitude(lng_b);
        // distanceTo gives meters as a float, for example 1234 m: 1.234 km, times 100 is 123.4,
        // which rounds to 123, giving 1.23.
        return Math.round((user.distanceTo(lokasi) / 1000.0) * 100.0) / 100.0;
    }


    /**
     * Leaves this instance unchanged and returns a new one; distance(...).onConversionKmtoMeter()
     * turns 1234 m into about 1230, since the kilometers were already rounded.
     */
    public GlobalHelper distance(double lat_a, double lng_a, double lat_b, double lng_b) {
        return new GlobalHelper(getCountDistance(lat_a, lng_a, lat_b, lng_b));
    }

    public double onConversionKmtoMeter() {
        return (distance * 1000);
    }


    public void setOnRequestLocationUpdateListener(OnRequestLocationUpdateListener listener) {
        // A new client is created on every call and kept so that removeLocationUpdates can use it.
        client = LocationServices.getFusedLocationProviderClient(context);
        client.getLastLocation().addOnSuccessListener( location -> {
            locationUpdate.onUpdateLocation(location);
        });

        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            // The callback is kept in a field so that removeLocationUpdates can pass the same
            // object back to the client.
            client.requestLocationUpdates(requestLocationUpdate(listener), locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Location location = locationResult.getLastLocation();
                    // Results without a location are skipped rather than passed on to the
                    // listener.
                    if (location != null) {
                        locationUpdate.onUpdateLocation(location);
                    }
                }
            }, Looper.getMainLooper());
        } else {
            // Without permission, no updates are requested; the dialog sends the user to settings,
            // and nothing here checks again when they return.
            canAccessAllPermission();
        }
    }

    /**
     * Stops the updates that setOnRequestLocationUpdateListener asked for, if it asked for any.
     */
    public void removeLocationUpdates() {
        if (locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
        }
    }

    private LocationRequest requestLocationUpdate(OnRequestLocationUpdateListener listener) {
        // Both the last-location callback and the update callback deliver fixes through this
        // field.
        this.locationUpdate = listener;
        LocationRequest request = new LocationRequest();

        // Asks for a fix about every 5 seconds, but accepts them as often as every 3 seconds.
        request.setInterval(5000);
        request.setFastestInterval(3000);

        // Above API 21 (Lollipop) it asks for high accuracy; on 21 and below it asks for balanced
        // power accuracy.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        return request;
    }

    public interface OnRequestLocationUpdateListener {
        void onUpdateLocation(Location location);
    }

    public void canAccessAllPermission() {
        Intent intent = new Intent();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Peringatan!");
        builder.setMessage("Anda belum mengaktifkan Permission aplikasi.");
        // The dialog cannot be dismissed with back or an outside tap, and its only button is the
        // positive one, so it closes only through that button.
        builder.setCancelable(false);
        builder.setPositiveButton("Aktifkan Sekarang", (dialogInterface, i) -> {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // A "package:" URI opens this app's own details page in the system settings.
            intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
            // NEW_TASK is required when the context used to start the activity is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);

            dialogInterface.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Base64 of the camera app's thumbnail, which it returns as a Bitmap in the "data" extra,
     * compressed as JPEG.
     */
    public static String encodePhoto(Intent data) {
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the thumbnail itself is the small image the
        // camera returned.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Base64.DEFAULT breaks the output into lines, so the string contains newlines.
        return Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The bottom menu of the tab screens: each tab closes the screen and opens its own.
     */
    public static void menuBottom(Activity activity) {
        // The two arrays are parallel: tab i opens screens[i].
        int[] tabs = {R.id.layout_home, R.id.layout_history, R.id.layout_tidakhadir, R.id.layout_user};
        Class<?>[] screens = {MainActivity.class, RiwayatActivity.class, KetidakhadiranActivity.class, UserActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a local variable so the lambda captures this iteration's screen.
            Class<?> screen = screens[i];
            activity.findViewById(tabs[i]).setOnClickListener(v -> {
                activity.finish();
                activity.startActivity(new Intent(activity.getApplicationContext(), screen));
            });
        }
    }
}
