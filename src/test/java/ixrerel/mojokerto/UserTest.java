/*
 * Drives UserActivity, reached through the user tab after login. Its effects are checked against
 * the session stored in the "perpusnas2022" preferences and against the backend. A changed
 * password must govern the next login, a server error on saving or on backup must surface as a
 * toast, and logout must clear the token and employee so that the old token is refused.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppHarness {

    /**
     * Logs in, taps the user tab on the resulting MainActivity and returns the UserActivity it
     * started; every test here starts from this screen.
     */
    private static UserActivity profile() throws Exception {
        login().findViewById(R.id.layout_user).performClick();
        return follow(UserActivity.class);
    }

    @Test
    public void aChangedPasswordIsTheOneThatWorksAtTheNextLogin() throws Exception {
        UserActivity user = profile();
        EditText password = user.findViewById(R.id.edit_password);
        // Saving with the password field empty must be refused on the field itself.
        user.findViewById(R.id.button_simpan).performClick();
        assertEquals("Kolom ini harus dilengkapi", password.getError().toString());

        password.setText("baru123");
        user.findViewById(R.id.button_simpan).performClick();
        until(() -> "Password berhasil diubah".equals(ShadowToast.getTextOfLatestToast()));

        LoginActivity login = open(LoginActivity.class, new Intent());
        // The old password now has to fail, which proves the change reached the login check and
        // not only the screen.
        submitLogin(login, "budi", "rahasia");
        until(() -> "Username atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        submitLogin(login, "budi", "baru123");
        started(MainActivity.class);
    }

    @Test
    public void aServerErrorOnPasswordOrBackupIsShown() throws Exception {
        UserActivity user = profile();
        // A dataset is stored first because, without one, the backup button answers with a local
        // toast ("Anda Belum Rekam Wajah" in the face test) instead of calling the server.
        app().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE).edit().putString("dataset", "wajah").apply();
        backendAnswers(500, "");
        ((EditText) user.findViewById(R.id.edit_password)).setText("baru123");
        user.findViewById(R.id.button_simpan).performClick();
        until(() -> "error, kembali kemudian coba lagi!".equals(ShadowToast.getTextOfLatestToast()));

        // Reset so that the second wait cannot be satisfied by the toast left over from the
        // password attempt.
        ShadowToast.reset();
        user.findViewById(R.id.button_gantihp).performClick();
        until(() -> "error, kembali kemudian coba lagi!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsTheSessionAndShowsLogin() throws Exception {
        UserActivity user = profile();
        // The token is kept so that it can be replayed after logout.
        String token = app().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE).getString("token", null);
        user.findViewById(R.id.button_logout).performClick();
        started(LoginActivity.class);

        SharedPreferences pref = app().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        assertNull(pref.getString("token", null));
        assertNull(pref.getString("employee", null));
        // The server no longer takes the old token.
        pref.edit().putString("token", token).putString("employee", "{\"division_id\":10}").apply();
        // With the old token and an employee written back, the app acts as if it still has a
        // session, so the expected toast can only come from the server refusing that token.
        LokasiActivity lokasi = open(LokasiActivity.class, new Intent().putExtra("kode", "Datang"));
        until(() -> "Sesi tidak valid, silakan login kembali".equals(ShadowToast.getTextOfLatestToast()));
        // The refused session leaves the location list empty.
        assertEquals(0, lokasi.lokasiModels.size());
    }
}
