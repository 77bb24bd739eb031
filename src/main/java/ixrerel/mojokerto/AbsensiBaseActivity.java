/*
 * Sets up the osmdroid map for an attendance screen whose views and overlays a subclass supplies,
 * then forwards location fixes to it. onCreate first loads the osmdroid configuration, then takes
 * the map, overlays and start marker from the abstract getters and centres on the marker. It then
 * registers a GlobalHelper listener that passes on only non-null fixes. onDestroy unregisters that
 * listener before the activity goes away.
 */
package ixrerel.mojokerto;

import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import org.osmdroid.config.Configuration;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.ScaleDiskOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import ixrerel.mojokerto.helpers.GlobalHelper;

/**
 * Builds the attendance map from what the subclass supplies and passes each device location fix
 * to onNewLocationAvailable. The subclass must have its views ready before calling onCreate.
 */
public abstract class AbsensiBaseActivity extends AppCompatActivity {

    private GlobalHelper globalHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid reads its settings from the default shared preferences here, and this must run
        // before the MapView is used below.
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));

        MapView mapView = getMapView();
        setMapView(mapView);
        Marker startMarker = getStartMarker();
        // Overlays are drawn in the order they are added, so the marker, added last, sits above
        // the location dot and the radius disk.
        mapView.getOverlays().add(getMyLocationNewOverlay());
        mapView.getOverlays().add(scaleDiskLokasiAbsensiOverlay());
        mapView.getOverlays().add(startMarker);
        mapView.getController().setCenter(startMarker.getPosition());

        // The last known location may be null when the device has none yet.
        globalHelper = GlobalHelper.getInstance(this);
        globalHelper.setOnRequestLocationUpdateListener(location -> {
            if (location != null) {
                onNewLocationAvailable(location);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the updates registered in onCreate, so a destroyed map receives no more fixes.
        // PetaLokasiTest checks exactly this.
        globalHelper.removeLocationUpdates();
        super.onDestroy();
    }

    public abstract MapView getMapView();

    public abstract void setMapView(MapView view);

    public abstract MyLocationNewOverlay getMyLocationNewOverlay();

    public abstract ScaleDiskOverlay scaleDiskLokasiAbsensiOverlay();

    public abstract DisplayMetrics getDisplayMetrics();

    public abstract Marker getStartMarker();

    public abstract void onNewLocationAvailable(Location location);
}
