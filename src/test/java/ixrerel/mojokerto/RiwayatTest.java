/*
 * Checks the history screen. It first shows the current month, reloads when the year and month
 * change, and shows the server's percentage. It keeps the previous rows when a reply cannot be
 * read as rows. Without a session it opens login, and with an invalid token it shows the server's
 * message in a dialog.
 */
package ixrerel.mojokerto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class RiwayatTest extends AppHarness {

    @Test
    public void thisMonthShowsFirstThenAChosenMonthsDaysAndPercentage() throws Exception {
        // Seeds one arrival today, so the current month's first row is dated today.
        server.attendances.add(new BackendServer.Attendance(server.users.get("budi"), server.locations.get(0),
                "-7.4726", "112.4381", "D", LocalDateTime.now()));
        login().findViewById(R.id.layout_history).performClick();
        RiwayatActivity riwayat = follow(RiwayatActivity.class);
        TextView persentase = riwayat.findViewById(R.id.text_persentase);
        ListView list = riwayat.findViewById(R.id.list_riwayat);
        Spinner tahun = riwayat.findViewById(R.id.spinner_tahun);
        // The percentage text appears once the first reply is shown.
        until(() -> persentase.getText().length() > 0);
        assertEquals(String.valueOf(LocalDate.now().getYear()), tahun.getSelectedItem());
        assertEquals(LocalDate.now().toString(), ((Map<?, ?>) list.getAdapter().getItem(0)).get("tanggal"));

        // The year is picked by its position in the activity's own listTahun array.
        tahun.setSelection(Arrays.asList(RiwayatActivity.listTahun).indexOf("2022"));
        ((Spinner) riwayat.findViewById(R.id.spinner_bulan)).setSelection(2);
        // Month index 2 selects March, and the backend answers that month with two days.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Two of March 2022's 23 working days.
        assertEquals("9%", persentase.getText().toString());
        Map<?, ?> full = (Map<?, ?>) list.getAdapter().getItem(0), noLeaving = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("2022-03-01", full.get("tanggal"));
        assertEquals("07:30", full.get("waktu_datang"));
        assertEquals("16:05", full.get("waktu_pulang"));
        assertEquals("Kantor Cabang Sooko", full.get("keterangan_pulang"));
        assertEquals("2022-03-02", noLeaving.get("tanggal"));
        // A day with no leaving gives null for waktu_pulang.
        assertNull(noLeaving.get("waktu_pulang"));

        // A reply with a row lacking its leaving place leaves the rows on screen as they were.
        backendAnswers(200, "{\"persentase\":50,\"attendances\":["
                + "{\"date\":\"2022-04-01\",\"time_in\":\"07:00\",\"code\":\"D\",\"location_in\":\"Kantor Pusat\",\"location_out\":\"Kantor Pusat\"},"
                + "{\"date\":\"2022-04-04\",\"time_in\":\"07:00\",\"code\":\"D\",\"location_in\":\"Kantor Pusat\"}]}");
        ((Spinner) riwayat.findViewById(R.id.spinner_bulan)).setSelection(3);
        // The percentage from the new reply is shown even though its rows are not.
        until(() -> persentase.getText().toString().equals("50%"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2022-03-01", ((Map<?, ?>) list.getAdapter().getItem(0)).get("tanggal"));
    }

    @Test
    public void withoutASessionLoginOpensAndTheServersErrorShowsInADialog() throws Exception {
        open(RiwayatActivity.class, new Intent());
        started(LoginActivity.class);

        // A token the backend does not accept, plus an employee JSON with only an id.
        app().getSharedPreferences("perpusnas2022", Context.MODE_PRIVATE).edit()
                .putString("token", "kedaluwarsa").putString("employee", "{\"id\":1}").apply();
        open(RiwayatActivity.class, new Intent());
        // The dialog appears only after the backend's reply, hence the wait.
        until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sesi tidak valid, silakan login kembali", message.getText().toString());
    }
}
