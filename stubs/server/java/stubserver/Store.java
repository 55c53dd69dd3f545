// Stand-in for the app server's database: named tables of rows (maps) in memory, seeded from stubs/data.json.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** Image names served under the upload folders: uploaded bytes, or null for a catalogue name (placeholder). */
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] placeholder;

    /** Empties every table and loads the data file (System property stub.data, default stubs/data.json). */
    public synchronized void reload() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data.json"))), StandardCharsets.UTF_8);
            Map<String, List<Map<String, Object>>> data = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create().fromJson(text, new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
            tables.clear();
            files.clear();
            tables.putAll(data);
            for (List<Map<String, Object>> rows : data.values()) {
                for (Map<String, Object> row : rows) {
                    for (Object v : row.values()) {
                        if (v instanceof String && ((String) v).matches("(?i)[\\w.-]+\\.(png|jpe?g|gif)")) files.put((String) v, null);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The rows of a table (created empty when new); add and change rows in place. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row with the table's next "id" and created_at/updated_at (unless set) and returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        long id = 0;
        for (Map<String, Object> r : table(table)) id = Math.max(id, toLong(r.get("id")));
        Map<String, Object> added = new LinkedHashMap<>();
        added.put("id", id + 1);
        added.putAll(row);
        added.putIfAbsent("created_at", now());
        added.putIfAbsent("updated_at", added.get("created_at"));
        table(table).add(added);
        return added;
    }

    /** First row whose key has the value (compared as text), or null. */
    public synchronized Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows whose key has the value (compared as text), in table order. */
    public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) {
            if (StubServer.str(r.get(key)).equals(StubServer.str(value))) out.add(r);
        }
        return out;
    }

    /** Keeps an uploaded file and returns the unique name it is served under ("" for no or empty upload). */
    public synchronized String saveFile(StubServer.Upload upload) {
        if (upload == null || upload.data.length == 0) return "";
        String name = "up" + (files.size() + 1) + "_" + upload.filename.replaceAll("[^\\w.-]", "_");
        files.put(name, upload.data);
        return name;
    }

    /** The bytes served for an image name: the upload, a generated PNG for a catalogue name, or null. */
    public synchronized byte[] image(String name) {
        if (!files.containsKey(name)) return null;
        byte[] data = files.get(name);
        return data != null ? data : placeholder();
    }

    private byte[] placeholder() {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, Color.GRAY.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    public static long toLong(Object value) {
        String s = StubServer.str(value).trim();
        return s.matches("-?\\d+") ? Long.parseLong(s) : 0;
    }

    /** Whole-number text as a Long (ids), anything else unchanged. */
    public static Object num(String value) {
        return value != null && value.matches("-?\\d{1,18}") ? (Object) Long.parseLong(value) : value;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
