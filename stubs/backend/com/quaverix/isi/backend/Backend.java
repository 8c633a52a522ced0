// Stand-in for the app's event backend (which can't be had): a small HTTP server on 127.0.0.1 that
// answers the requests of service.HttpRequestService_v2 (V2.java) and HttpRequestService / UploadFeedMedia
// (V1.java) from the entity collections of data/seed.json, keeps the changes that write actions make,
// and serves the seed's placeholder images under /img/ and speaker files (PDF) under /files/. For tests
// and the app launcher, in-process.
package com.quaverix.isi.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** One request action: reads the store and the request's parameters, returns the reply body. */
    public interface Action {
        Object run(Backend b, Map<String, String> p) throws JSONException;
    }

    // The running server is kept in the system properties, which every class loader of the JVM shares
    // (Robolectric may load this class once per sandbox); its state lives in the instance that started it.
    private static final String KEY = "com.quaverix.isi.backend.server";

    private final Map<String, Action> actions = new HashMap<>();
    private final String base;
    JSONObject db;
    private int lastId = 100000;

    private Backend(String base) throws IOException {
        this.base = base;
        V2.register(actions);
        V1.register(actions);
        reload();
    }

    /** Starts the stand-in at baseUrl ("http://127.0.0.1:port/") unless this JVM already runs it. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (System.getProperties().get(KEY) != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        Backend backend = new Backend(baseUrl);
        server.createContext("/", backend::handle);
        server.start();
        System.getProperties().put(KEY, server);
    }

    /** Starts the stand-in if needed and puts its data back to the seed. */
    public static void reset(String baseUrl) throws IOException {
        start(baseUrl);
        HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + "__reset").openConnection();
        con.setRequestMethod("POST");
        if (con.getResponseCode() != 200) {
            throw new IOException("reset failed: " + con.getResponseCode());
        }
        con.disconnect();
    }

    private void reload() throws IOException {
        lastId = 100000;
        String seed = new String(read(Backend.class.getResourceAsStream("/backend/seed.json")), StandardCharsets.UTF_8);
        try {
            db = new JSONObject(seed.replace("${base}", base));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int code = 200;
        try {
            if (path.equals("__reset")) {
                reload();
                body = "{\"status\":\"200\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("__data/")) { // what the write actions stored, for tests
                body = all(path.substring(7)).toString().getBytes(StandardCharsets.UTF_8);
            } else if ((path.startsWith("img/") || path.startsWith("files/")) && !path.contains("..")) {
                InputStream in = Backend.class.getResourceAsStream("/backend/" + path);
                if (in == null) {
                    code = 404;
                    body = new byte[0];
                } else {
                    body = read(in);
                    type = path.startsWith("img/") ? "image/png" : "application/pdf";
                }
            } else if (path.startsWith("EventMedia/get_media/")) {
                // a feed picture: the uploaded file, or for a seed row without one the banner image
                JSONObject media = first("feed_media", "media_id", path.substring(21));
                code = media == null ? 404 : 200;
                body = media == null ? new byte[0] : media.has("content") ? media.getString("content").getBytes(StandardCharsets.ISO_8859_1)
                        : read(Backend.class.getResourceAsStream("/backend/img/banner.png"));
                type = "image/jpeg";
            } else if (actions.containsKey(path)) {
                Object reply = actions.get(path).run(this, params(ex));
                body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = fail("404", "Unknown action " + path).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    /** The query and the form-encoded or multipart body; a multipart file part is kept as ISO-8859-1 text. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = read(ex.getRequestBody());
        if (contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(boundary)) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String value = part.substring(head + 4, part.length() - 2);
                boolean file = part.substring(0, head).contains("filename=");
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            String query = ex.getRequestURI().getRawQuery();
            String form = new String(raw, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---- the store: entity collections of the seed, shared by V1 and V2 ----

    JSONArray all(String collection) throws JSONException {
        return db.getJSONArray(collection);
    }

    /** The rows of a collection whose fields equal the given key, value pairs. */
    List<JSONObject> where(String collection, String... keyValue) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray a = all(collection);
        next:
        for (int i = 0; i < a.length(); i++) {
            JSONObject row = a.getJSONObject(i);
            for (int k = 0; k < keyValue.length; k += 2) {
                if (!row.optString(keyValue[k], "\u0000").equals(keyValue[k + 1])) {
                    continue next;
                }
            }
            rows.add(row);
        }
        return rows;
    }

    JSONObject first(String collection, String... keyValue) throws JSONException {
        List<JSONObject> rows = where(collection, keyValue);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row to a collection, giving it a new id. */
    JSONObject insert(String collection, JSONObject row) throws JSONException {
        row.put("id", newId());
        all(collection).put(row);
        return row;
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A copy of o with only the given keys (absent ones left out). */
    static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            if (o.has(k)) {
                r.put(k, o.get(k));
            }
        }
        return r;
    }

    static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) {
            a.put(row);
        }
        return a;
    }

    /** The v2 envelope {status:"200", message, result}. */
    static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("status", "200").put("message", "Success").put("result", result);
    }

    static JSONObject fail(String status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
