/*
 * Drives the app from home to the location list. Datang lists the general locations in server
 * order, and Pilih passes the chosen row's fields to PetaLokasiActivity as string extras. Apel
 * lists only the employee's division locations.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class LokasiTest extends AppHarness {

    private static LokasiActivity choose(String kode) throws Exception {
        MainActivity main = login();
        // Any kode other than Apel takes the Datang button.
        main.findViewById(kode.equals("Apel") ? R.id.button_apel : R.id.button_datang).performClick();
        LokasiActivity lokasi = follow(LokasiActivity.class);
        RecyclerView list = lokasi.findViewById(R.id.list_lokasi);
        // The list fills only after the server replies, so this waits for the first row.
        until(() -> list.getChildCount() > 0);
        return lokasi;
    }

    private static String row(LokasiActivity lokasi, int position) {
        RecyclerView list = lokasi.findViewById(R.id.list_lokasi);
        // position is a child index, which matches the adapter position only while all rows fit on
        // screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.text_nama_lokasi)).getText().toString();
    }

    @Test
    public void datangListsTheGeneralLocationsAndPilihOpensTheRowsMap() throws Exception {
        LokasiActivity lokasi = choose("Datang");
        RecyclerView list = lokasi.findViewById(R.id.list_lokasi);
        assertEquals(2, list.getChildCount());
        assertEquals("Kantor Pusat", row(lokasi, 0));
        assertEquals("Kantor Cabang Sooko", row(lokasi, 1));

        list.getChildAt(1).findViewById(R.id.button_pilih).performClick();
        Intent peta = started(PetaLokasiActivity.class);
        assertEquals("2", peta.getStringExtra("id"));
        assertEquals("Kantor Cabang Sooko", peta.getStringExtra("name"));
        // Coordinates arrive as strings, so they are compared as parsed numbers with a small
        // tolerance rather than as text.
        assertEquals(-7.495, Double.parseDouble(peta.getStringExtra("latitude")), 1e-9);
        assertEquals(112.417, Double.parseDouble(peta.getStringExtra("longitude")), 1e-9);
        assertEquals("150", peta.getStringExtra("radius"));
        assertEquals("Datang", peta.getStringExtra("kode"));

        // Kembali finishes the list screen rather than starting another.
        lokasi.findViewById(R.id.button_kembali).performClick();
        assertTrue(lokasi.isFinishing());
    }

    @Test
    public void apelListsTheEmployeesDivisionsLocations() throws Exception {
        LokasiActivity lokasi = choose("Apel");
        assertEquals(1, ((RecyclerView) lokasi.findViewById(R.id.list_lokasi)).getChildCount());
        assertEquals("Lapangan Apel Divisi 10", row(lokasi, 0));
    }
}
