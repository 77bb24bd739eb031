/*
 * Checks the map screen opened for the first location, Kantor Pusat. Simulated GPS fixes set the
 * distance text. Absen inside the radius runs the face check and posts the attendance, while
 * outside it shows a refusal dialog. A destroyed map ignores fixes, and a missing location
 * permission shows a warning. Each test grants the permission, or leaves it out, before map()
 * opens the activity.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import ixrerel.mojokerto.recognizer.FaceRecognizerActivity;

public class PetaLokasiTest extends AppHarness {

    /** Home, "Datang", then "Pilih" on Kantor Pusat (radius 100 m): the map it starts. */
    private static Intent mapIntent() throws Exception {
        login().findViewById(R.id.button_datang).performClick();
        RecyclerView list = follow(LokasiActivity.class).findViewById(R.id.list_lokasi);
        until(() -> list.getChildCount() > 0);
        // Row 0 is Kantor Pusat, the first location the server lists.
        list.getChildAt(0).findViewById(R.id.button_pilih).performClick();
        return started(PetaLokasiActivity.class);
    }

    private static PetaLokasiActivity map() throws Exception {
        return open(PetaLokasiActivity.class, mapIntent());
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Feeds the fix through the shadow LocationManager, then idles the main looper so location
        // callbacks run before the caller reads the screen.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet, which keeps "no dialog" apart from any
        // dialog text.
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void insideTheRadiusTheFaceCheckSendsTheAttendance() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PetaLokasiActivity peta = map();
        // A fix 20.0 m from Kantor Pusat, which lies inside its 100 m radius.
        fix(-7.4728, 112.4381);
        TextView info = peta.findViewById(R.id.text_informasi_lokasi);
        assertTrue(info.getText().toString(), info.getText().toString().endsWith("Jarak : 20.0m (TERPENUHI)"));

        peta.findViewById(R.id.button_absen).performClick();
        Intent check = started(FaceRecognizerActivity.class);
        // Reports the face check as passed, after which the app returns home and posts the
        // attendance.
        shadowOf(peta).receiveResult(check, Activity.RESULT_OK, null);
        started(MainActivity.class);
        until(() -> "Absensi Datang Berhasil".equals(dialogText(android.R.id.message)));
        // The last recorded attendance is the one just sent, and code D is what the test expects
        // for Datang.
        BackendServer.Attendance sent = server.attendances.get(server.attendances.size() - 1);
        assertEquals("D", sent.code());
        assertEquals("Kantor Pusat", sent.location().name());
        assertEquals(-7.4728, Double.parseDouble(sent.latitude()), 1e-9);

        // With the backend now failing, the same flow must end in the generic error toast.
        backendAnswers(500, "");
        peta.findViewById(R.id.button_absen).performClick();
        shadowOf(peta).receiveResult(started(FaceRecognizerActivity.class), Activity.RESULT_OK, null);
        started(MainActivity.class);
        until(() -> "error, kembali kemudian coba lagi!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClosedMapTakesNoMoreFixes() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<PetaLokasiActivity> peta = Robolectric.buildActivity(PetaLokasiActivity.class, mapIntent()).setup();
        TextView info = peta.get().findViewById(R.id.text_informasi_lokasi);
        // Destroying the activity must remove its location updates, so the later fix leaves the
        // info text empty.
        peta.pause().stop().destroy();
        fix(-7.4728, 112.4381);
        assertEquals("", info.getText().toString());
    }

    @Test
    public void outsideTheRadiusAbsenIsRefused() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PetaLokasiActivity peta = map();
        // Far enough from Kantor Pusat to fall outside its radius.
        fix(-7.4800, 112.4400);
        assertTrue(((TextView) peta.findViewById(R.id.text_informasi_lokasi)).getText().toString().endsWith("(TIDAK TERPENUHI)"));

        peta.findViewById(R.id.button_absen).performClick();
        assertEquals("Tidak Dapat Absen karena lokasi anda berada diluar radius !", dialogText(android.R.id.message));
        // A refusal means no face check is started.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void withoutLocationPermissionTheWarningShows() throws Exception {
        // The permission was never granted, so opening the map alone must raise the warning
        // dialog.
        map();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Peringatan!", dialogText(androidx.appcompat.R.id.alertTitle));
    }
}
