// Stand-in for the attendance backend, which can't be had here: a small working server, on the
// JDK's HTTP server, for the endpoints the app calls through Api and Api2 (under /api/, where
// RetrofitClient points). It keeps its users, locations and everything sent to it in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    public static final int PORT = 18089;

    public static class User {
        public final int id, divisionId;
        public final String username, name;
        public String password, imei, faceDataset, backupDataset;

        User(int id, String username, String password, String name, int divisionId) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.name = name;
            this.divisionId = divisionId;
        }
    }

    /** divisionId 0: a general location; else an assembly ("apel") ground of that division. */
    public record Location(int id, String name, double latitude, double longitude, int radius, int divisionId) {
    }

    public record Attendance(User user, Location location, String latitude, String longitude, String code, LocalDateTime time) {
    }

    public record Absence(User user, String code, String description, String image) {
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Location> locations = new ArrayList<>();
    public final List<Attendance> attendances = new ArrayList<>();
    public final List<Absence> absences = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private HttpServer http;

    public BackendServer() {
        addUser(new User(1, "budi", "rahasia", "Budi Santoso", 10));
        addUser(new User(2, "sari", "rahasia", "Sari Wulandari", 20));
        locations.add(new Location(1, "Kantor Pusat", -7.4726, 112.4381, 100, 0));
        locations.add(new Location(2, "Kantor Cabang Sooko", -7.4950, 112.4170, 150, 0));
        locations.add(new Location(3, "Lapangan Apel Divisi 10", -7.4705, 112.4340, 200, 10));
        locations.add(new Location(4, "Lapangan Apel Divisi 20", -7.4800, 112.4400, 200, 20));
        // An earlier month of Budi's: a full day and a day without leaving.
        User budi = users.get("budi");
        attendances.add(new Attendance(budi, locations.get(0), "-7.4726", "112.4381", "D", LocalDateTime.of(2022, 3, 1, 7, 30)));
        attendances.add(new Attendance(budi, locations.get(1), "-7.4950", "112.4170", "P", LocalDateTime.of(2022, 3, 1, 16, 5)));
        attendances.add(new Attendance(budi, locations.get(0), "-7.4726", "112.4381", "D", LocalDateTime.of(2022, 3, 2, 7, 45)));
    }

    private void addUser(User user) {
        users.put(user.username, user);
    }

    public BackendServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/api/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject reply;
        try {
            reply = answer(path, params);
        } catch (JSONException | RuntimeException e) {
            reply = message("error", "Permintaan tidak valid: " + e.getMessage());
        }
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static JSONObject message(String key, String text) {
        return new JSONObject(Map.of(key, text));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.equals("auth/login")) {
            User user = users.get(p.get("email"));
            if (user == null || !user.password.equals(p.get("password"))) {
                return message("error", "Username atau password salah");
            }
            user.imei = p.get("imei");
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            return new JSONObject().put("token", token).put("employee", new JSONObject()
                    .put("id", user.id).put("name", user.name).put("division_id", user.divisionId));
        }
        User user = tokens.get(p.get("token"));
        if (user == null) {
            return message("error", "Sesi tidak valid, silakan login kembali");
        }
        switch (path) {
            case "location":
                return locations(0);
            case "location_apel":
                return locations(Integer.parseInt(p.get("satker_id")));
            case "attendance":
                return attend(user, p);
            case "attendance_report":
                return report(user, Integer.parseInt(p.get("month")), Integer.parseInt(p.get("year")));
            case "auth/logout":
                tokens.remove(p.get("token"));
                return message("success", "Logout berhasil");
            case "auth/change_password":
                if (blank(p.get("password"))) {
                    return message("error", "Password tidak boleh kosong");
                }
                user.password = p.get("password");
                return message("success", "Password berhasil diubah");
            case "face_dataset":
                if (blank(p.get("image"))) {
                    return message("error", "Foto wajah tidak ada");
                }
                user.faceDataset = p.get("image");
                return message("success", "Wajah berhasil direkam");
            case "backup_dataset":
                if (blank(p.get("dataset"))) {
                    return message("error", "Data wajah tidak ada");
                }
                user.backupDataset = p.get("dataset");
                return message("success", "Data wajah berhasil dicadangkan");
            case "absence":
                if (!List.of("S", "I", "C").contains(p.get("code")) || blank(p.get("description"))) {
                    return message("error", "Jenis dan keterangan harus diisi");
                }
                absences.add(new Absence(user, p.get("code"), p.get("description"), p.getOrDefault("image", "")));
                return message("success", "Ketidakhadiran berhasil dikirim");
            default:
                return null;
        }
    }

    private JSONObject locations(int divisionId) throws JSONException {
        JSONArray list = new JSONArray();
        for (Location location : locations) {
            if (location.divisionId() == divisionId) {
                list.put(new JSONObject().put("id", location.id()).put("name", location.name())
                        .put("latitude", location.latitude()).put("longitude", location.longitude())
                        .put("radius", location.radius()));
            }
        }
        return new JSONObject().put("location", list);
    }

    private JSONObject attend(User user, Map<String, String> p) throws JSONException {
        Location location = locations.stream().filter(l -> String.valueOf(l.id()).equals(p.get("location_id")))
                .findFirst().orElse(null);
        if (location == null || !List.of("D", "P", "A").contains(p.get("code"))
                || blank(p.get("latitude")) || blank(p.get("longitude"))) {
            return message("error", "Data absensi tidak lengkap");
        }
        Attendance attendance = new Attendance(user, location, p.get("latitude"), p.get("longitude"), p.get("code"), LocalDateTime.now());
        attendances.add(attendance);
        return new JSONObject().put("log", new JSONObject().put("code", attendance.code())
                .put("location", location.name()).put("time", attendance.time().toString()));
    }

    /**
     * One row a day: the day's first record is the arrival, a later "P" the leaving. The
     * percentage is of the month's working days (Monday to Friday) with a record.
     */
    private JSONObject report(User user, int month, int year) throws JSONException {
        if (month < 1 || month > 12) {
            return message("error", "Bulan tidak valid");
        }
        YearMonth period = YearMonth.of(year, month);
        Map<String, List<Attendance>> days = new TreeMap<>();
        for (Attendance attendance : attendances) {
            if (attendance.user() == user && YearMonth.from(attendance.time()).equals(period)) {
                days.computeIfAbsent(attendance.time().toLocalDate().toString(), d -> new ArrayList<>()).add(attendance);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, List<Attendance>> day : days.entrySet()) {
            List<Attendance> records = day.getValue();
            Attendance in = records.get(0), out = records.get(records.size() - 1);
            JSONObject row = new JSONObject().put("date", day.getKey()).put("time_in", in.time().toLocalTime().toString())
                    .put("code", in.code()).put("location_in", in.location().name()).put("location_out", "-");
            if (out != in && out.code().equals("P")) {
                row.put("time_out", out.time().toLocalTime().toString()).put("location_out", out.location().name());
            }
            rows.put(row);
        }
        int workingDays = 0;
        for (int d = 1; d <= period.lengthOfMonth(); d++) {
            DayOfWeek weekday = period.atDay(d).getDayOfWeek();
            workingDays += weekday == DayOfWeek.SATURDAY || weekday == DayOfWeek.SUNDAY ? 0 : 1;
        }
        return new JSONObject().put("persentase", Math.round(100.0 * days.size() / workingDays)).put("attendances", rows);
    }
}
