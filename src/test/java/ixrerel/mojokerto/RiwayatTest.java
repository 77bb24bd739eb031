package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RiwayatTest extends AppHarness {

    @Test
    public void aMonthWithAttendancesShowsItsDaysAndPercentage() throws Exception {
        login().findViewById(R.id.layout_history).performClick();
        RiwayatActivity riwayat = follow(RiwayatActivity.class);
        TextView persentase = riwayat.findViewById(R.id.text_persentase);
        // The first loads (this month, then the year spinner's first entry) end before March is
        // chosen, so their replies can't overwrite March's.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getInstance().retrofit.callFactory()).dispatcher();
        until(() -> persentase.getText().length() > 0 && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) riwayat.findViewById(R.id.spinner_tahun)).setSelection(0);
        ((Spinner) riwayat.findViewById(R.id.spinner_bulan)).setSelection(2);
        ListView list = riwayat.findViewById(R.id.list_riwayat);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Two of March 2022's 23 working days.
        assertEquals("9%", persentase.getText().toString());
        Map<?, ?> full = (Map<?, ?>) list.getAdapter().getItem(0), noLeaving = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("2022-03-01", full.get("tanggal"));
        assertEquals("07:30", full.get("waktu_datang"));
        assertEquals("16:05", full.get("waktu_pulang"));
        assertEquals("Kantor Cabang Sooko", full.get("keterangan_pulang"));
        assertEquals("2022-03-02", noLeaving.get("tanggal"));
        assertNull(noLeaving.get("waktu_pulang"));
    }

    @Test
    public void theServersErrorShowsInADialog() throws Exception {
        app().getSharedPreferences("perpusnas2022", 0).edit()
                .putString("token", "kedaluwarsa").putString("employee", "{\"id\":1}").apply();
        open(RiwayatActivity.class, new Intent());
        until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sesi tidak valid, silakan login kembali", message.getText().toString());
    }
}
