/*
 * Covers the two screens that send photos. A face is recorded from MainActivity; its stored
 * dataset must then equal what the server kept, travel as the stroke extra to LokasiActivity and
 * be backed up from UserActivity. The absence form must deliver its kind, description and photo to
 * the server. The photo helper plays the camera app by answering the capture intent with a small
 * bitmap, and each flow ends by checking that a server error shows the generic error toast.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class WajahDanKetidakhadiranTest extends AppHarness {

    /** The camera app answering the request just made with a thumbnail. */
    private static void photo(Activity activity) throws InterruptedException {
        // With no class given, started yields the intent just started, which must be the image
        // capture request; receiveResult then answers that same request.
        Intent camera = started(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Any image serves, because the test only needs something under "data", the extra that
        // ACTION_IMAGE_CAPTURE returns its thumbnail in.
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }

    @Test
    public void aRecordedFaceIsStoredPassedOnAndBackedUpByGantiHp() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.layout_user).performClick();
        // user is kept and clicked again further down, after main has recorded the face, so that
        // the backup picks up the dataset saved in between.
        UserActivity user = follow(UserActivity.class);
        user.findViewById(R.id.button_gantihp).performClick();
        // No dataset is stored yet, so the backup is refused on the device with this toast.
        assertEquals("Anda Belum Rekam Wajah", ShadowToast.getTextOfLatestToast());

        main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.button_rekam).performClick();
        photo(main);
        until(() -> "Wajah berhasil direkam".equals(ShadowToast.getTextOfLatestToast()));
        // The dataset kept on the device must be the same image that the server stored for budi.
        String dataset = app().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE).getString("dataset", null);
        BackendServer.User budi = server.users.get("budi");
        assertEquals(budi.faceDataset, dataset);

        main.findViewById(R.id.button_datang).performClick();
        // The stored dataset now travels as the stroke extra, unlike the null that the home test
        // sees right after login.
        assertEquals(dataset, started(LokasiActivity.class).getStringExtra("stroke"));

        user.findViewById(R.id.button_gantihp).performClick();
        until(() -> "Data wajah berhasil dicadangkan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dataset, budi.backupDataset);

        // From here the backend answers 500, so a second recording must end in the generic error
        // toast.
        backendAnswers(500, "");
        main.findViewById(R.id.button_rekam).performClick();
        photo(main);
        until(() -> "error, kembali kemudian coba lagi!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAbsenceReachesTheServerWithItsKindDescriptionAndPhoto() throws Exception {
        login().findViewById(R.id.layout_tidakhadir).performClick();
        KetidakhadiranActivity form = follow(KetidakhadiranActivity.class);
        EditText keterangan = form.findViewById(R.id.edit_keterangan);
        form.findViewById(R.id.button_kirim).performClick();
        // An empty description is rejected on the field before anything is sent.
        assertEquals("Kolom ini harus dilengkapi", keterangan.getError().toString());

        ((Spinner) form.findViewById(R.id.spinner_jenis)).setSelection(1);
        // The spinner was set to position 1 just above; the assertions below expect it to arrive
        // at the server as code "I".
        keterangan.setText("Mengurus keluarga");
        form.findViewById(R.id.button_foto).performClick();
        photo(form);
        form.findViewById(R.id.button_kirim).performClick();
        until(() -> "Ketidakhadiran berhasil dikirim".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, server.absences.size());
        BackendServer.Absence absence = server.absences.get(0);
        assertEquals("I", absence.code());
        assertEquals("Mengurus keluarga", absence.description());
        // The photo must arrive as a non-empty image parameter.
        assertFalse(absence.image().isEmpty());
        // This is an identity check: the absence must be tied to the very User object that the
        // login token belongs to.
        assertTrue(absence.user() == server.users.get("budi"));

        backendAnswers(500, "");
        // Sending the same filled form again under a 500 answer must show the error toast.
        form.findViewById(R.id.button_kirim).performClick();
        until(() -> "error, kembali kemudian coba lagi!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
