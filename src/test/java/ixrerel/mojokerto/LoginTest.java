/*
 * Checks the login screen end to end. A good login stores the employee JSON, the division id and
 * the token, then opens home. A wrong password, empty fields and a failing server each show their
 * own error and store no session.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppHarness {

    @Test
    public void goodCredentialsStoreTheSessionAndOpenHome() throws Exception {
        login();
        SharedPreferences pref = app().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE);
        JSONObject employee = new JSONObject(pref.getString("employee", null));
        assertEquals("Budi Santoso", employee.getString("name"));
        assertEquals(10, employee.getInt("division_id"));
        assertNotNull(pref.getString("division_id", null));
        assertNotNull(pref.getString("token", null));
    }

    @Test
    public void wrongPasswordEmptyFieldsAndAServerErrorEachShowTheirError() throws Exception {
        launch();
        LoginActivity login = follow(LoginActivity.class);
        submitLogin(login, "budi", "salah");
        until(() -> "Username atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave no token behind.
        assertNull(app().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE).getString("token", null));

        // The errors are checked at once, without waiting, so they are set on the form itself
        // before any reply.
        submitLogin(login, "", "");
        assertEquals("Kolom ini harus dilengkapi", ((EditText) login.findViewById(R.id.edit_username)).getError().toString());
        assertEquals("Kolom ini harus dilengkapi", ((EditText) login.findViewById(R.id.edit_password)).getError().toString());

        // An empty 500 reaches the app as a null body, which must give the generic toast and
        // restore the button label.
        backendAnswers(500, "");
        submitLogin(login, "budi", "rahasia");
        until(() -> "error, kembali kemudian coba lagi!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Login", ((Button) login.findViewById(R.id.button_login)).getText().toString());
    }
}
