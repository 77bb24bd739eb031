/*
 * Checks the app's entry flow through the shared AppHarness helpers. With no session, the launched
 * screen finishes and hands over to LoginActivity. Each home button opens LokasiActivity with its
 * own kode. Each bottom tab, tapped from each of the four main screens, opens its screen.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;

public class StartAndHomeTest extends AppHarness {

    @Test
    public void startWithoutSessionShowsLogin() throws Exception {
        Activity start = launch();
        // The start screen finishing itself shows that it forwarded to another screen instead of
        // staying on top.
        assertTrue(start.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("Login", ((Button) login.findViewById(R.id.button_login)).getText().toString());
    }

    @Test
    public void homeChoicesOpenLocationsWithTheirKode() throws Exception {
        MainActivity main = login();
        // buttons and kodes are parallel arrays, so the button at index i must send the kode at
        // the same index; for example, index 1, button_pulang, expects "Pulang".
        int[] buttons = {R.id.button_datang, R.id.button_pulang, R.id.button_apel};
        String[] kodes = {"Datang", "Pulang", "Apel"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = started(LokasiActivity.class);
            assertEquals(kodes[i], intent.getStringExtra("kode"));
            // A plain login has recorded no face, so no stroke extra is expected here; the face
            // test checks the recorded case.
            assertNull(intent.getStringExtra("stroke"));
        }
    }

    @Test
    public void bottomMenuOpensEachTabFromEachTabScreen() throws Exception {
        login();
        // screens[i] is the screen tab i must open, so both arrays must keep the same order. All
        // 16 pairs run, including a screen's own tab.
        Class<?>[] screens = {MainActivity.class, RiwayatActivity.class, KetidakhadiranActivity.class, UserActivity.class};
        int[] tabs = {R.id.layout_home, R.id.layout_history, R.id.layout_tidakhadir, R.id.layout_user};
        for (Class<?> screen : screens) {
            for (int i = 0; i < tabs.length; i++) {
                // A fresh instance is opened on each pass because the previous one was finished by
                // its tab click.
                Activity activity = open(screen.asSubclass(Activity.class), new Intent());
                activity.findViewById(tabs[i]).performClick();
                assertTrue(activity.isFinishing());
                started(screens[i].asSubclass(Activity.class));
            }
        }
    }
}
