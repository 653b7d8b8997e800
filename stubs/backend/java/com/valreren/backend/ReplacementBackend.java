/*
 * Replacement backend: stands in for the app's own server, which can't be had. It is written from
 * what the app's client code sends and reads (every call is POST <base><path> with a form body and a
 * Bearer token from POST /oauth/v2/token). It runs in-process on 127.0.0.1
 * (JDK com.sun.net.httpserver and Gson only), keeps its state in memory, seeded from
 * backend-seed.json on the class path, and serves the seed's images and documents under /files/.
 */
package com.valreren.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ReplacementBackend {

    public static final int DEFAULT_PORT = 18765;
    static final String OTHER_SERVICE_GRANT = "http://valreren.com/grants/other_service";
    static final long TOKEN_TTL = 3600;
    static final List<String> PHOTO_SIZES = Arrays.asList("real", "list", "detail_big", "detail_medium",
            "detail_medium_rect", "detail_small", "detail_carousel", "list_uncropped");
    /** Seed keys whose string value is shorthand for a photo object. */
    static final List<String> PHOTO_FIELDS = Arrays.asList("photo", "banner", "image", "list_photo");
    /** Attendee record keys never sent; the second list is left out when others see the attendee. */
    static final List<String> PRIVATE_KEYS = Arrays.asList("password", "confirmed", "external_id", "activation_mails");
    static final List<String> OWNER_KEYS = Arrays.asList("ratings", "other_service_type", "other_service_hash");
    static final List<String> PROFILE_FIELDS = Arrays.asList("email", "name", "company", "title", "bio", "url");
    static final List<String> SOCIAL_TYPES = Arrays.asList("twitter", "linkedin", "facebook", "google_plus", "youtube", "other");

    private final int requestedPort;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    // State; every access holds the lock of this object.
    private String clientId, clientSecret, appPassword;
    private JsonObject app;
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, JsonObject> attendees = new LinkedHashMap<>();
    private JsonArray globalNotifications, comments, threads, questions;
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, JsonObject> surveyAnswers = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int seq = 1000;

    static class Session {
        String attendeeId;
        long expiresAt;
    }

    /** An answer with a non-200 status and its message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Req {
        HttpExchange ex;
        String path;
        Session session;
        final Map<String, List<String>> params = new LinkedHashMap<>();

        /** The value as sent, or null when absent. */
        String raw(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** Absent, empty and the text "null" (how the client sends a null) all read as null. */
        String p(String key) {
            String v = raw(key);
            return v == null || v.trim().isEmpty() || v.equals("null") ? null : v;
        }

        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, Collections.<String>emptyList())) if (!v.isEmpty()) out.add(v);
            return out;
        }

        int num(String key, int def) {
            try {
                return p(key) == null ? def : Math.max(1, (int) Double.parseDouble(p(key)));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Invalid value for " + key);
            }
        }

        Long lng(String key) {
            try {
                return p(key) == null ? null : (long) Double.parseDouble(p(key));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Invalid value for " + key);
            }
        }

        String uuid() {
            String u = p("device[uuid]");
            return u == null ? "" : u;
        }
    }

    public ReplacementBackend(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        ReplacementBackend backend = new ReplacementBackend(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        backend.start();
        System.out.println("Replacement backend on " + backend.baseUrl());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        load();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "replacement-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        HttpServer s = server;
        if (s != null) s.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public String baseUrl() {
        return base;
    }

    // ---- accessors for tests ----

    /** The live app configuration (the content of /api/sync/app-config); tests may change flags. */
    public synchronized JsonObject appConfig() {
        return app;
    }

    /** Sets the app password that the token endpoint asks for; empty turns it off. */
    public synchronized void setAppPassword(String password) {
        appPassword = password == null ? "" : password;
        app.addProperty("has_app_password", !appPassword.isEmpty());
    }

    /** Publishes a new version of an event, so that a sync check reports an update. */
    public synchronized int bumpEventVersion(String eventId) {
        JsonObject ev = event(eventId).getAsJsonObject("event");
        ev.addProperty("version", ev.get("version").getAsInt() + 1);
        return ev.get("version").getAsInt();
    }

    /** Sends a notification now: to an event, or app-wide when eventId is null. Returns its id. */
    public synchronized String addNotification(String eventId, String title, String description) {
        JsonObject n = new JsonObject();
        n.addProperty("id", "n" + (++seq));
        n.addProperty("title", title);
        n.addProperty("description", description);
        n.addProperty("show_in_home", true);
        n.addProperty("date_send", now());
        n.add("custom_data", new JsonObject());
        (eventId == null ? globalNotifications : event(eventId).getAsJsonObject("data").getAsJsonArray("notification")).add(n);
        return s(n, "id");
    }

    /** A copy of an attendee record (private fields included), by id or email, or null. */
    public synchronized JsonObject attendee(String idOrEmail) {
        JsonObject a = attendees.containsKey(idOrEmail) ? attendees.get(idOrEmail) : byEmail(idOrEmail);
        return a == null ? null : a.deepCopy();
    }

    /** "METHOD path" of every request received so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- seed ----

    private void load() throws IOException {
        String text;
        try (InputStream in = ReplacementBackend.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IOException("backend-seed.json is not on the class path");
            text = new String(readAll(in), StandardCharsets.UTF_8);
        }
        JsonObject seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        clientId = seed.getAsJsonObject("client").get("id").getAsString();
        clientSecret = seed.getAsJsonObject("client").get("secret").getAsString();
        app = seed.getAsJsonObject("app");
        setAppPassword(s(seed, "app_password"));
        for (JsonElement el : seed.getAsJsonArray("events")) {
            JsonObject e = el.getAsJsonObject();
            for (String k : new String[]{"event", "data", "gallery"}) expandPhotos(e.get(k));
            events.put(e.getAsJsonObject("event").get("id").getAsString(), e);
        }
        for (JsonElement el : seed.getAsJsonArray("attendees")) {
            expandPhotos(el);
            attendees.put(s(el.getAsJsonObject(), "id"), el.getAsJsonObject());
        }
        globalNotifications = seed.getAsJsonArray("notifications");
        comments = seed.getAsJsonArray("comments");
        threads = seed.getAsJsonArray("message_threads");
        questions = seed.getAsJsonArray("questions");
    }

    private void expandPhotos(JsonElement el) {
        if (el == null) return;
        if (el.isJsonArray()) for (JsonElement c : el.getAsJsonArray()) expandPhotos(c);
        if (!el.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : el.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (PHOTO_FIELDS.contains(en.getKey()) && v.isJsonPrimitive()) en.setValue(photo(v.getAsString()));
            else expandPhotos(v);
        }
    }

    private static JsonObject photo(String url) {
        JsonObject p = new JsonObject();
        for (String size : PHOTO_SIZES) p.addProperty(size, url);
        return p;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            String path = ex.getRequestURI().getPath();
            r.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            if ("POST".equals(ex.getRequestMethod()))
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + path);
                if (r.path.equals("/oauth/v2/token")) token(r);
                else if (r.path.startsWith("/files/")) file(r);
                else if (r.path.startsWith("/api/")) api(r);
                else if (r.path.startsWith("/uas/oauth2/") || r.path.startsWith("/v1/people/")) linkedin(r);
                else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", gson.toJson(status(500, "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String body, Map<String, List<String>> into) {
        if (body == null || body.isEmpty()) return;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = decode(i < 0 ? pair : pair.substring(0, i));
            List<String> values = into.get(key);
            if (values == null) into.put(key, values = new ArrayList<>());
            values.add(i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject status(int code, String message) {
        JsonObject st = new JsonObject();
        st.addProperty("code", code);
        if (message != null) st.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("status", st);
        return o;
    }

    private static JsonObject content(JsonElement content) {
        JsonObject o = status(200, null);
        o.add("content", content);
        return o;
    }

    private static JsonObject data(JsonObject data) {
        JsonObject o = status(200, null);
        o.add("data", data);
        return o;
    }

    private Session session(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Session s = tokens.get(h.substring(7).trim());
        return s == null || s.expiresAt < now() ? null : s;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- OAuth2 token endpoint ----

    private void token(Req r) throws IOException {
        String grant = r.p("grant_type");
        if (!"POST".equals(r.ex.getRequestMethod())) {
            oauthError(r, 405, "invalid_request", "Use POST");
            return;
        }
        if (!clientId.equals(r.raw("client_id")) || !clientSecret.equals(r.raw("client_secret"))) {
            oauthError(r, 401, "invalid_client", "The client id or secret is not valid");
            return;
        }
        if (!appPassword.isEmpty() && !appPassword.equals(r.raw("global_password"))) {
            oauthError(r, 400, "invalid_global_password", "The app password is not correct");
            return;
        }
        JsonObject a = null;
        if ("password".equals(grant)) {
            a = byEmail(r.p("username"));
            if (a == null || !s(a, "password", "").equals(r.raw("password"))) {
                oauthError(r, 400, "invalid_grant", "Invalid username and password combination");
                return;
            }
            if (!b(a, "confirmed")) {
                oauthError(r, 400, "invalid_grant", "Your account is not active yet: check your activation email");
                return;
            }
        } else if (OTHER_SERVICE_GRANT.equals(grant)) {
            a = r.p("attendee_id") == null ? null : attendees.get(r.p("attendee_id"));
            if (a == null || !b(a, "is_external") || !s(a, "other_service_type", "").equals(r.raw("other_service_type"))
                    || !s(a, "other_service_hash", "").equals(r.raw("other_service_hash"))) {
                oauthError(r, 400, "invalid_grant", "The external sign-in is not valid");
                return;
            }
        } else if (!"client_credentials".equals(grant)) {
            oauthError(r, 400, "unsupported_grant_type", "Unsupported grant type: " + grant);
            return;
        }
        Session session = new Session();
        session.attendeeId = a == null ? null : s(a, "id");
        session.expiresAt = now() + TOKEN_TTL;
        String accessToken = randomHex(20);
        tokens.put(accessToken, session);
        if (a != null) a.addProperty("has_logged", true);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", accessToken);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_TTL);
        o.addProperty("refresh_token", randomHex(20));
        json(r.ex, 200, o);
    }

    private void oauthError(Req r, int code, String error, String description) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        json(r.ex, code, o);
    }

    // ---- files: images, documents and uploads ----

    private void file(Req r) throws IOException {
        if (!"GET".equals(r.ex.getRequestMethod()) && !"HEAD".equals(r.ex.getRequestMethod())) {
            send(r.ex, 405, "text/plain", new byte[0]);
            return;
        }
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("gif") ? "image/gif" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        byte[] body;
        if (uploads.containsKey(r.path)) {
            body = uploads.get(r.path);
        } else if (r.path.startsWith("/files/doc/")) {
            // Documents are downloaded by the app with its Bearer token (ApiDownloadDocumentTask).
            if (session(r.ex) == null) {
                send(r.ex, 401, "text/plain", "A valid access token is needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String locale = r.p("file_locale") == null ? "default" : r.p("file_locale");
            body = ext.equals("pdf") ? pdf(name + " (" + locale + ")")
                    : ("Document " + name + ", language " + locale + "\n").getBytes(StandardCharsets.UTF_8);
        } else if (r.path.startsWith("/files/img/") && ext.equals("png")) {
            body = png(name.hashCode() & 0xffffff | 0x404040, 48);
        } else if (ext.equals("html")) {
            body = ("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                    + "<p>Page served by the replacement backend.</p></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (r.path.startsWith("/files/video/")) {
            body = ("Placeholder video " + name + "\n").getBytes(StandardCharsets.UTF_8);
        } else {
            send(r.ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(r.ex, 200, type, "HEAD".equals(r.ex.getRequestMethod()) ? new byte[0] : body);
    }

    /** A solid-colour RGB PNG of size x size pixels. */
    static byte[] png(int rgb, int size) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(size);
        d.writeInt(size);
        d.write(new byte[]{8, 2, 0, 0, 0});
        pngChunk(out, "IHDR", ihdr.toByteArray());
        pngChunk(out, "IDAT", pixels.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 36 100 Td (" + text.replaceAll("[^ -~]|[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Stores a Base64 upload and returns its URL under /files/upload/. */
    private String storeUpload(String name, String base64, String mimeType) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "The image could not be read");
        }
        if (bytes.length == 0) throw new Fail(400, "The image is empty");
        String ext = mimeType == null ? "jpg" : mimeType.endsWith("png") ? "png" : mimeType.endsWith("gif") ? "gif" : "jpg";
        String path = "/files/upload/" + name + "-" + (++seq) + "." + ext;
        uploads.put(path, bytes);
        return base + path;
    }

    // ---- API routing ----

    private void api(Req r) throws IOException {
        if (!"POST".equals(r.ex.getRequestMethod())) {
            json(r.ex, 405, status(405, "Use POST"));
            return;
        }
        r.session = session(r.ex);
        if (r.session == null) {
            JsonObject o = status(401, "Invalid or expired access token");
            o.addProperty("error", "invalid_token");
            json(r.ex, 401, o);
            return;
        }
        JsonObject out;
        int http = 200;
        try {
            out = route(r);
        } catch (Fail f) {
            out = status(f.code, f.getMessage());
            // The sync answer is read without a status check on the client, so its errors also
            // carry the HTTP status; every other error is in the JSON status with HTTP 200.
            if (r.path.startsWith("/api/sync/sync/")) http = f.code;
        }
        json(r.ex, http, out);
    }

    /** Matches a path against a pattern whose "*" segments are captured. */
    private static String[] match(String path, String pattern) {
        String[] p = path.split("/"), q = pattern.split("/");
        if (p.length != q.length) return null;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (q[i].equals("*")) out.add(p[i]);
            else if (!q[i].equals(p[i])) return null;
        }
        return out.toArray(new String[0]);
    }

    private JsonObject route(Req r) throws IOException {
        String path = r.path;
        String[] m;
        if (match(path, "/api/sync/app-config") != null) return content(appContent());
        if ((m = match(path, "/api/sync/sync/*")) != null) return sync(r, event(m[0]));
        if ((m = match(path, "/api/sync/check/*")) != null) return syncCheck(r, event(m[0]));
        if (match(path, "/api/event") != null) {
            JsonArray list = new JsonArray();
            for (JsonObject e : events.values()) list.add(eventJson(e));
            return content(list);
        }
        if ((m = match(path, "/api/event/info/*")) != null) return content(eventJson(event(m[0])));
        if ((m = match(path, "/api/event/redeem-code/*")) != null) return redeem(r, m[0]);
        if ((m = match(path, "/api/event/attend/*")) != null) return attend(r, event(m[0]), true);
        if ((m = match(path, "/api/event/unattend/*")) != null) return attend(r, event(m[0]), false);
        if (match(path, "/api/notification/check") != null) return notifications(r, globalNotifications);
        if ((m = match(path, "/api/notification/check/*")) != null)
            return notifications(r, event(m[0]).getAsJsonObject("data").getAsJsonArray("notification"));
        if ((m = match(path, "/api/attendee/*/list")) != null) return content(attendeesOf(id(event(m[0]))));
        if (match(path, "/api/attendee/profile") != null) return profile(me(r), null);
        if (match(path, "/api/attendee/profile/update") != null) return profileUpdate(r);
        if ((m = match(path, "/api/attendee/profile/match-items/*/*")) != null) return matchItems(r, m[0], m[1]);
        if (match(path, "/api/attendee/create") != null) return register(r);
        if (match(path, "/api/attendee/create-external") != null) return createExternal(r);
        if (match(path, "/api/attendee/resend-registration-email") != null) return resendActivation(r);
        if (match(path, "/api/device/register") != null) return device(r, null, true);
        if ((m = match(path, "/api/device/register-app-event/*")) != null) return device(r, event(m[0]), true);
        if ((m = match(path, "/api/device/unregister-app-event/*")) != null) return device(r, event(m[0]), false);
        if ((m = match(path, "/api/comment/*/threads")) != null) return channels(r, event(m[0]));
        if ((m = match(path, "/api/comment/*/list")) != null) return commentList(r, event(m[0]), null, false);
        if ((m = match(path, "/api/comment/*/list/*")) != null) return commentList(r, event(m[0]), m[1], false);
        if ((m = match(path, "/api/comment/*/new_comments")) != null) return commentList(r, event(m[0]), null, true);
        if ((m = match(path, "/api/comment/*/create")) != null) return commentCreate(r, event(m[0]), null);
        if ((m = match(path, "/api/comment/*/create/*")) != null) return commentCreate(r, event(m[0]), m[1]);
        if ((m = match(path, "/api/comment/*/images")) != null) return commentImages(r, event(m[0]), null);
        if ((m = match(path, "/api/comment/*/images/*")) != null) return commentImages(r, event(m[0]), m[1]);
        if ((m = match(path, "/api/comment/*/nb-unread")) != null) return unreadComments(r, event(m[0]));
        if (match(path, "/api/message/threads") != null) return messageThreads(r);
        if ((m = match(path, "/api/message/mark-read/*")) != null) return markRead(r, m[0]);
        if ((m = match(path, "/api/message/reply/*")) != null) return reply(r, m[0]);
        if (match(path, "/api/message/create") != null) return messageCreate(r);
        if ((m = match(path, "/api/*/agenda/*/questions")) != null) return questionList(event(m[0]), m[1]);
        if ((m = match(path, "/api/*/agenda/*/question/create")) != null) return questionCreate(r, event(m[0]), m[1]);
        if ((m = match(path, "/api/rating/*/create")) != null) return rating(r, event(m[0]));
        if ((m = match(path, "/api/survey/*/list")) != null) return content(event(m[0]).getAsJsonObject("data").get("survey"));
        if (match(path, "/api/survey/fill") != null) return surveyFill(r);
        if ((m = match(path, "/api/*/gallery/*/images")) != null) return gallery(r, event(m[0]), m[1]);
        throw new Fail(404, "Unknown API path " + path);
    }

    // ---- app and events ----

    private JsonObject appContent() {
        JsonObject c = app.deepCopy();
        c.addProperty("has_app_password", !appPassword.isEmpty());
        return c;
    }

    private JsonObject event(String id) {
        JsonObject e = events.get(id);
        if (e == null) throw new Fail(404, "The event does not exist");
        return e;
    }

    private static String id(JsonObject e) {
        return e.getAsJsonObject("event").get("id").getAsString();
    }

    /** The event as the list, info and redeem calls send it (both comment-flag spellings are read). */
    private static JsonObject eventJson(JsonObject e) {
        JsonObject o = e.getAsJsonObject("event").deepCopy();
        o.addProperty("allow_comments", b(o, "allows_comments"));
        o.addProperty("needs_introduce_download_code", e.has("redeem_code"));
        return o;
    }

    private JsonObject sync(Req r, JsonObject e) {
        if (e.has("redeem_code") && !redeemed.contains(r.uuid() + "|" + id(e))
                && !s(e, "redeem_code").equals(r.p("preview_code"))
                && !(r.session.attendeeId != null && has(attendees.get(r.session.attendeeId).getAsJsonArray("events_to_assist"), id(e))))
            throw new Fail(403, "This event needs its download code");
        JsonObject d = e.getAsJsonObject("data").deepCopy();
        d.add("event", eventJson(e));
        d.add("notification", sent(d.getAsJsonArray("notification"), Long.MIN_VALUE));
        d.add("attendee", attendeesOf(id(e)));
        JsonObject c = new JsonObject();
        c.add("data", d);
        return content(c);
    }

    private JsonObject syncCheck(Req r, JsonObject e) {
        Long last = r.lng("last_version");
        JsonObject c = new JsonObject();
        c.addProperty("has_update", e.getAsJsonObject("event").get("version").getAsLong() > (last == null ? -1 : last));
        return content(c);
    }

    private JsonObject redeem(Req r, String code) {
        for (JsonObject e : events.values()) {
            if (e.has("redeem_code") && s(e, "redeem_code").equalsIgnoreCase(code.trim())) {
                redeemed.add(r.uuid() + "|" + id(e));
                return content(eventJson(e));
            }
        }
        throw new Fail(404, "The code is not valid");
    }

    private JsonObject attend(Req r, JsonObject e, boolean attend) {
        JsonObject a = me(r);
        JsonArray list = a.getAsJsonArray("events_to_assist");
        if (attend && !has(list, id(e))) list.add(id(e));
        if (!attend) list.remove(new JsonPrimitive(id(e)));
        touch(a);
        return profile(a, null);
    }

    private JsonObject notifications(Req r, JsonArray all) {
        long since = r.lng("last_check") == null ? 0 : r.lng("last_check");
        // The client shifts last_check by a time-zone difference, so a day of slack is given; it
        // skips notifications it already has.
        return content(sent(all, since - 86400));
    }

    /** The notifications already sent (date_send not in the future) and newer than since. */
    private static JsonArray sent(JsonArray all, long since) {
        JsonArray out = new JsonArray();
        for (JsonElement n : all) {
            long date = n.getAsJsonObject().get("date_send").getAsLong();
            if (date > since && date <= now()) out.add(n.deepCopy());
        }
        return out;
    }

    private JsonObject gallery(Req r, JsonObject e, String sectionId) {
        JsonObject galleries = e.getAsJsonObject("gallery");
        if (galleries == null || !galleries.has(sectionId)) throw new Fail(404, "The gallery does not exist");
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement g : galleries.getAsJsonArray(sectionId)) all.add(g.deepCopy());
        return page(r, all, "/api/" + id(e) + "/gallery/" + sectionId + "/images", null);
    }

    /** One page of a list, with metadata {page, per_page, page_count, total_count, Links}. */
    private static JsonObject page(Req r, List<JsonElement> all, String path, String threadId) {
        int per = r.num("per_page", 25), total = all.size(), pages = Math.max(1, (total + per - 1) / per);
        int page = Math.min(r.num("page", 1), pages);
        JsonArray items = new JsonArray();
        for (JsonElement el : all.subList(Math.min(total, (page - 1) * per), Math.min(total, page * per))) items.add(el);
        String q = path + "?per_page=" + per + (threadId == null ? "" : "&thread_id=" + threadId) + "&page=";
        JsonObject links = new JsonObject();
        links.addProperty("self", q + page);
        links.addProperty("first", q + 1);
        if (page > 1) links.addProperty("previous", q + (page - 1));
        if (page < pages) links.addProperty("next", q + (page + 1));
        links.addProperty("last", q + pages);
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("per_page", per);
        meta.addProperty("page_count", pages);
        meta.addProperty("total_count", total);
        meta.add("Links", links);
        JsonObject o = content(items);
        o.add("metadata", meta);
        return o;
    }

    // ---- attendees and accounts ----

    private JsonObject me(Req r) {
        if (r.session.attendeeId == null) throw new Fail(403, "Please log in first");
        return attendees.get(r.session.attendeeId);
    }

    private JsonObject byEmail(String email) {
        if (email == null) return null;
        for (JsonObject a : attendees.values()) if (email.trim().equalsIgnoreCase(s(a, "email", ""))) return a;
        return null;
    }

    /** The attendee as sent: to its owner with its ratings and sign-in data, to others without. */
    private static JsonObject view(JsonObject a, boolean owner) {
        JsonObject o = a.deepCopy();
        for (String k : PRIVATE_KEYS) o.remove(k);
        if (!owner) for (String k : OWNER_KEYS) o.remove(k);
        return o;
    }

    private JsonArray attendeesOf(String eventId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : attendees.values())
            if (b(a, "confirmed") && has(a.getAsJsonArray("events_to_assist"), eventId)) out.add(view(a, false));
        return out;
    }

    private static JsonObject profile(JsonObject a, Integer code) {
        JsonObject d = new JsonObject();
        if (code != null) d.addProperty("code", code);
        d.add("attendee", view(a, true));
        return data(d);
    }

    private static void touch(JsonObject a) {
        a.addProperty("updated_at", now());
    }

    private JsonObject newAttendee() {
        JsonObject a = new JsonObject();
        a.addProperty("id", "a" + (++seq));
        for (String f : PROFILE_FIELDS) a.addProperty(f, "");
        for (String k : new String[]{"social_nets", "tags", "match_offer", "match_search", "events_to_assist", "ratings"})
            a.add(k, new JsonArray());
        a.add("photo", photo(base + "/files/img/attendee-default.png"));
        a.add("custom_data", new JsonObject());
        for (String k : new String[]{"can_continue_thread_in_messages", "can_init_private_messages", "can_other_users_init_private_messages"})
            a.addProperty(k, true);
        a.addProperty("has_logged", false);
        a.addProperty("is_external", false);
        a.addProperty("confirmed", true);
        touch(a);
        return a;
    }

    private JsonObject register(Req r) {
        if (!b(app, "allow_user_registration")) throw new Fail(403, "Registration is closed");
        for (JsonElement f : app.getAsJsonArray("attendee_form_fields")) {
            JsonObject field = f.getAsJsonObject();
            String name = s(field, "field_name");
            String key = SOCIAL_TYPES.contains(name) ? "attendee[social_nets][" + (SOCIAL_TYPES.indexOf(name) + 1) + "][url]" : "attendee[" + name + "]";
            if (b(field, "required") && r.p(key) == null) throw new Fail(400, "Please fill in: " + s(field, "title", name));
        }
        String email = r.p("attendee[email]");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email");
        if (byEmail(email) != null) throw new Fail(400, "This email is already registered");
        if (r.p("attendee[password]") == null || r.raw("attendee[password]").length() < 4)
            throw new Fail(400, "The password needs at least 4 characters");
        if (r.p("attendee[name]") == null) throw new Fail(400, "Please enter your name");
        JsonObject a = newAttendee();
        applyProfile(r, a);
        boolean confirm = b(app, "registration_needs_email_validation");
        a.addProperty("confirmed", !confirm);
        if (confirm) a.addProperty("activation_mails", 1);
        attendees.put(s(a, "id"), a);
        return profile(a, confirm ? 2 : 1);
    }

    private JsonObject profileUpdate(Req r) {
        JsonObject a = me(r);
        String email = r.raw("attendee[email]");
        if (email != null) {
            JsonObject other = byEmail(email);
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email");
            if (other != null && other != a) throw new Fail(400, "This email is already registered");
        }
        if (r.raw("attendee[name]") != null && r.p("attendee[name]") == null) throw new Fail(400, "Please enter your name");
        if (r.raw("attendee[password]") != null && r.raw("attendee[password]").length() < 4)
            throw new Fail(400, "The password needs at least 4 characters");
        applyProfile(r, a);
        return profile(a, null);
    }

    /** Copies the attendee[...] fields that were sent (register and profile update use the same names). */
    private void applyProfile(Req r, JsonObject a) {
        for (String f : PROFILE_FIELDS) {
            String v = r.raw("attendee[" + f + "]");
            if (v != null) a.addProperty(f, v.equals("null") ? "" : f.equals("email") ? v.trim() : v);
        }
        if (r.raw("attendee[password]") != null) a.addProperty("password", r.raw("attendee[password]"));
        if (r.p("attendee[photo][data]") != null)
            a.add("photo", photo(storeUpload("attendee-" + s(a, "id"), r.p("attendee[photo][data]"), r.p("attendee[photo][mime_type]"))));
        JsonArray nets = a.getAsJsonArray("social_nets");
        for (int n = 1; r.raw("attendee[social_nets][" + n + "][type]") != null; n++) {
            String type = r.raw("attendee[social_nets][" + n + "][type]"), url = r.p("attendee[social_nets][" + n + "][url]");
            for (int i = nets.size() - 1; i >= 0; i--) if (type.equals(s(nets.get(i).getAsJsonObject(), "icon"))) nets.remove(i);
            if (url != null) {
                JsonObject net = new JsonObject();
                net.addProperty("icon", type);
                net.addProperty("url", url);
                nets.add(net);
            }
        }
        touch(a);
    }

    private JsonObject resendActivation(Req r) {
        JsonObject a = byEmail(r.p("email"));
        if (a == null) throw new Fail(404, "There is no account with this email");
        if (b(a, "confirmed")) throw new Fail(400, "This account is already active");
        a.addProperty("activation_mails", a.has("activation_mails") ? a.get("activation_mails").getAsInt() + 1 : 1);
        JsonObject o = status(200, "We have sent you a new activation email");
        return o;
    }

    // ---- LinkedIn stand-in (the sign-in service is not rebuilt): authorization, access token, people profile ----

    private final Map<String, String> linkedinCodes = new HashMap<>(), linkedinTokens = new HashMap<>();

    /** The member is an external LinkedIn attendee, named by the email (session_key) typed on the sign-in page. */
    private void linkedin(Req r) throws IOException {
        if (r.path.equals("/uas/oauth2/authorization")) {
            JsonObject a = byEmail(r.p("session_key"));
            if (a == null || !"linkedin".equals(s(a, "other_service_type", "")) || r.p("redirect_uri") == null) {
                send(r.ex, 401, "text/plain", "Unknown LinkedIn member".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String code = randomHex(16);
            linkedinCodes.put(code, s(a, "id") + " " + r.p("redirect_uri"));
            r.ex.getResponseHeaders().set("Location", r.p("redirect_uri") + "?code=" + code + "&state=" + r.p("state"));
            send(r.ex, 302, "text/plain", new byte[0]);
            return;
        }
        JsonObject o = new JsonObject();
        // Here the code exchange needs only code and redirect_uri, whereas LinkedIn's accessToken
        // endpoint also requires grant_type, client_id and client_secret.
        if (r.path.equals("/uas/oauth2/accessToken")) {
            String grant = linkedinCodes.remove(String.valueOf(r.p("code")));
            if (grant == null || !grant.endsWith(" " + r.p("redirect_uri"))) {
                o.addProperty("error", "invalid_grant");
                json(r.ex, 400, o);
                return;
            }
            String token = randomHex(16);
            linkedinTokens.put(token, grant.substring(0, grant.indexOf(' ')));
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 5184000);
            json(r.ex, 200, o);
            return;
        }
        // Any path under /v1/people/~ gets the same five fields in JSON, and the field selector in
        // the path is ignored; LinkedIn's v1 people API returns the fields the selector names.
        JsonObject a = attendees.get(linkedinTokens.get(String.valueOf(r.p("oauth2_access_token"))));
        if (a == null || !r.path.startsWith("/v1/people/~")) {
            o.addProperty("message", "Invalid access token");
            json(r.ex, 401, o);
            return;
        }
        o.addProperty("id", s(a, "external_id"));
        o.addProperty("formattedName", s(a, "name"));
        o.addProperty("headline", s(a, "title", ""));
        o.addProperty("summary", s(a, "bio", ""));
        o.addProperty("publicProfileUrl", s(a, "url", ""));
        json(r.ex, 200, o);
    }

    /** Finds or creates the attendee of an external profile (LinkedIn or the connector service). */
    private JsonObject createExternal(Req r) {
        String type = r.p("type");
        if (!"linkedin".equals(type) && !"connector".equals(type)) throw new Fail(400, "Unknown external service");
        JsonObject d;
        try {
            d = JsonParser.parseString(r.p("external_data")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "The external profile could not be read");
        }
        String externalId = text(d, "id");
        if (externalId == null) throw new Fail(400, "The external profile has no id");
        for (JsonObject a : attendees.values())
            if (b(a, "is_external") && type.equals(s(a, "other_service_type")) && externalId.equals(s(a, "external_id")))
                return profile(a, 1);
        JsonObject a = newAttendee();
        String first = text(d, "firstName"), last = text(d, "lastName");
        String name = firstOf(text(d, "formattedName"), text(d, "formatted-name"), text(d, "name"), text(d, "display_name"),
                first == null ? null : (first + (last == null ? "" : " " + last)));
        a.addProperty("name", name == null ? type + " user " + externalId : name);
        a.addProperty("email", firstOf(text(d, "emailAddress"), text(d, "email"), ""));
        a.addProperty("title", firstOf(text(d, "headline"), ""));
        a.addProperty("company", firstOf(text(d, "company"), ""));
        a.addProperty("bio", firstOf(text(d, "summary"), text(d, "description"), ""));
        a.addProperty("url", firstOf(text(d, "publicProfileUrl"), text(d, "public-profile-url"), text(d, "url"), ""));
        a.addProperty("is_external", true);
        a.addProperty("other_service_type", type);
        a.addProperty("other_service_hash", randomHex(16));
        a.addProperty("external_id", externalId);
        attendees.put(s(a, "id"), a);
        return profile(a, 1);
    }

    private JsonObject matchItems(Req r, String which, String op) {
        JsonObject a = me(r);
        if (!b(app, "matches_enabled")) throw new Fail(403, "Matches are not enabled");
        if (!which.equals("search") && !which.equals("offer") || !op.equals("put") && !op.equals("delete"))
            throw new Fail(404, "Unknown API path " + r.path);
        JsonArray ids = new JsonArray();
        if (op.equals("put")) {
            for (String id : new LinkedHashSet<>(r.all("match_item_ids[]"))) {
                if (find(app.getAsJsonArray("match_items"), id) == null) throw new Fail(400, "Unknown match item " + id);
                ids.add(id);
            }
            if (ids.size() == 0) throw new Fail(400, "Choose at least one item");
        }
        a.add("match_" + which, ids);
        touch(a);
        return profile(a, null);
    }

    private JsonObject device(Req r, JsonObject e, boolean register) {
        JsonObject dev = devices.get(r.uuid());
        if (register) {
            if (r.p("push_identifier") == null) throw new Fail(400, "push_identifier is required");
            if (dev == null) {
                devices.put(r.uuid(), dev = new JsonObject());
                dev.add("events", new JsonArray());
            }
            dev.addProperty("push_identifier", r.p("push_identifier"));
            if (e != null && !has(dev.getAsJsonArray("events"), id(e))) dev.getAsJsonArray("events").add(id(e));
        } else if (dev != null) {
            dev.getAsJsonArray("events").remove(new JsonPrimitive(id(e)));
        }
        return status(200, null);
    }

    // ---- comments ----

    private String reader(Req r) {
        return r.session.attendeeId != null ? "a:" + r.session.attendeeId : "d:" + r.uuid();
    }

    private JsonObject agendaItem(JsonObject e, String agendaId) {
        JsonObject item = find(e.getAsJsonObject("data").getAsJsonArray("agenda"), agendaId);
        if (item == null) throw new Fail(404, "The session does not exist");
        return item;
    }

    /** The comment thread (channel) asked for; null is the event's general wall. */
    private static String thread(Req r, JsonObject e) {
        String t = r.p("thread_id");
        if (t != null && find(e.getAsJsonArray("comment_threads"), t) == null) throw new Fail(404, "The comment thread does not exist");
        return t;
    }

    /** Comments of an event's thread or session, newest first. */
    private List<JsonObject> commentsOf(JsonObject e, String thread, String agenda) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement el : comments) {
            JsonObject c = el.getAsJsonObject();
            if (id(e).equals(s(c, "event")) && eq(agenda, s(c, "agenda")) && (agenda != null || eq(thread, s(c, "thread"))))
                out.add(c);
        }
        Collections.reverse(out);
        out.sort((x, y) -> Long.compare(y.get("created_at").getAsLong(), x.get("created_at").getAsLong()));
        return out;
    }

    private JsonObject commentJson(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(c, "id"));
        if (c.has("body")) o.addProperty("body", s(c, "body"));
        o.addProperty("created_at", c.get("created_at").getAsLong());
        if (c.has("image")) o.add("image", photo(s(c, "image")));
        o.add("author", view(attendees.get(s(c, "author")), false));
        return o;
    }

    private int unread(Req r, JsonObject e, String thread, long since) {
        int n = 0;
        for (JsonObject c : commentsOf(e, thread, null))
            if (c.get("created_at").getAsLong() > since && !s(c, "author").equals(r.session.attendeeId)) n++;
        return n;
    }

    private long seen(Req r, JsonObject e, String thread) {
        Long t = lastSeen.get(reader(r) + "|" + id(e) + "|" + thread);
        return t == null ? 0 : t;
    }

    private JsonObject channels(Req r, JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonElement el : e.getAsJsonArray("comment_threads")) {
            JsonObject ch = el.getAsJsonObject().deepCopy();
            ch.addProperty("unread", unread(r, e, s(ch, "id"), seen(r, e, s(ch, "id"))));
            out.add(ch);
        }
        return content(out);
    }

    private JsonObject commentList(Req r, JsonObject e, String agenda, boolean onlyNew) {
        if (agenda != null) agendaItem(e, agenda);
        String thread = agenda == null ? thread(r, e) : null;
        long since = onlyNew && r.lng("last_check") != null ? r.lng("last_check") : Long.MIN_VALUE;
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : commentsOf(e, thread, agenda))
            if (c.get("created_at").getAsLong() > since) list.add(commentJson(c));
        if (agenda == null && (onlyNew || r.num("page", 1) == 1)) lastSeen.put(reader(r) + "|" + id(e) + "|" + thread, now());
        String path = "/api/comment/" + id(e) + (onlyNew ? "/new_comments" : "/list") + (agenda == null ? "" : "/" + agenda);
        return page(r, list, path, thread);
    }

    private JsonObject commentCreate(Req r, JsonObject e, String agenda) {
        JsonObject a = me(r);
        if (!b(e.getAsJsonObject("event"), "allows_comments")) throw new Fail(403, "Comments are closed for this event");
        if (agenda != null && !b(agendaItem(e, agenda), "allows_comments")) throw new Fail(403, "Comments are closed for this session");
        String thread = agenda == null ? thread(r, e) : null;
        String body = r.p("comment[body]"), image = r.p("comment[image][data]");
        if (body == null && image == null) throw new Fail(400, "Write a comment or add a photo");
        JsonObject c = new JsonObject();
        c.addProperty("id", "c" + (++seq));
        c.addProperty("event", id(e));
        if (thread != null) c.addProperty("thread", thread);
        if (agenda != null) c.addProperty("agenda", agenda);
        c.addProperty("author", s(a, "id"));
        if (body != null) c.addProperty("body", body);
        c.addProperty("created_at", now());
        if (image != null) c.addProperty("image", storeUpload(s(c, "id"), image, r.p("comment[image][mime_type]")));
        comments.add(c);
        return content(commentJson(c));
    }

    private JsonObject commentImages(Req r, JsonObject e, String agenda) {
        if (agenda != null) agendaItem(e, agenda);
        String thread = agenda == null ? thread(r, e) : null;
        List<JsonElement> list = new ArrayList<>();
        // The wall's gallery section asks for no channel: it shows the photos of every channel.
        List<JsonObject> all = new ArrayList<>();
        if (agenda == null && thread == null) {
            for (JsonElement t : e.getAsJsonArray("comment_threads")) all.addAll(commentsOf(e, s(t.getAsJsonObject(), "id"), null));
            all.sort((x, y) -> Long.compare(y.get("created_at").getAsLong(), x.get("created_at").getAsLong()));
        }
        for (JsonObject c : agenda == null && thread == null ? all : commentsOf(e, thread, agenda)) {
            if (!c.has("image")) continue;
            JsonObject o = commentJson(c);
            o.remove("author");
            list.add(o);
        }
        return page(r, list, "/api/comment/" + id(e) + "/images" + (agenda == null ? "" : "/" + agenda), thread);
    }

    private JsonObject unreadComments(Req r, JsonObject e) {
        Long lastCheck = r.lng("last_check");
        List<String> all = new ArrayList<>();
        all.add(null);
        for (JsonElement ch : e.getAsJsonArray("comment_threads")) all.add(s(ch.getAsJsonObject(), "id"));
        int n = 0;
        for (String t : all) n += unread(r, e, t, lastCheck != null ? lastCheck : seen(r, e, t));
        return content(new JsonPrimitive(n));
    }

    // ---- private messages ----

    private JsonObject messageThread(Req r, String threadId) {
        JsonObject a = me(r);
        JsonObject t = find(threads, threadId);
        if (t == null || !s(a, "id").equals(s(t, "created_by")) && !s(a, "id").equals(s(t, "recipient")))
            throw new Fail(404, "The conversation does not exist");
        return t;
    }

    private JsonObject threadJson(JsonObject t, String me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(t, "id"));
        o.addProperty("subject", s(t, "subject"));
        o.addProperty("created_at", t.get("created_at").getAsLong());
        o.add("created_by", view(attendees.get(s(t, "created_by")), false));
        // The other person of the conversation, seen from the one who asks.
        o.add("recipient", view(attendees.get(me.equals(s(t, "recipient")) ? s(t, "created_by") : s(t, "recipient")), false));
        JsonArray messages = new JsonArray();
        boolean read = true;
        long last = 0;
        for (JsonElement el : t.getAsJsonArray("messages")) {
            JsonObject m = el.getAsJsonObject(), mo = new JsonObject();
            boolean isRead = has(m.getAsJsonArray("read_by"), me);
            mo.add("sender", view(attendees.get(s(m, "sender")), false));
            mo.addProperty("body", s(m, "body"));
            mo.addProperty("created_at", m.get("created_at").getAsLong());
            mo.addProperty("is_read", isRead);
            messages.add(mo);
            read &= isRead;
            last = Math.max(last, m.get("created_at").getAsLong());
        }
        o.addProperty("last_message_date", last);
        o.addProperty("length", messages.size());
        o.addProperty("is_read", read);
        o.add("messages", messages);
        return o;
    }

    private JsonObject messageThreads(Req r) {
        String me = s(me(r), "id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement el : threads)
            if (me.equals(s(el.getAsJsonObject(), "created_by")) || me.equals(s(el.getAsJsonObject(), "recipient")))
                mine.add(threadJson(el.getAsJsonObject(), me));
        mine.sort((x, y) -> Long.compare(y.get("last_message_date").getAsLong(), x.get("last_message_date").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject t : mine) out.add(t);
        return content(out);
    }

    private JsonObject markRead(Req r, String threadId) {
        JsonObject t = messageThread(r, threadId);
        String me = r.session.attendeeId;
        for (JsonElement m : t.getAsJsonArray("messages"))
            if (!has(m.getAsJsonObject().getAsJsonArray("read_by"), me)) m.getAsJsonObject().getAsJsonArray("read_by").add(me);
        return content(threadJson(t, me));
    }

    private JsonObject addMessage(JsonObject t, String sender, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("sender", sender);
        m.addProperty("body", body);
        m.addProperty("created_at", now());
        JsonArray readBy = new JsonArray();
        readBy.add(sender);
        m.add("read_by", readBy);
        t.getAsJsonArray("messages").add(m);
        return t;
    }

    private JsonObject reply(Req r, String threadId) {
        JsonObject t = messageThread(r, threadId);
        if (!b(me(r), "can_continue_thread_in_messages")) throw new Fail(403, "You can't reply to conversations");
        String body = r.p("message[body]");
        if (body == null) throw new Fail(400, "Write a message");
        return content(threadJson(addMessage(t, r.session.attendeeId, body), r.session.attendeeId));
    }

    private JsonObject messageCreate(Req r) {
        JsonObject a = me(r);
        if (!b(app, "allow_messages")) throw new Fail(403, "Private messages are not enabled");
        JsonObject to = r.p("message[recipient]") == null ? null : attendees.get(r.p("message[recipient]"));
        if (to == null) throw new Fail(404, "The recipient does not exist");
        if (to == a) throw new Fail(400, "You can't write to yourself");
        if (!b(a, "can_init_private_messages")) throw new Fail(403, "You can't start conversations");
        if (!b(to, "can_other_users_init_private_messages")) throw new Fail(403, "This attendee does not accept private messages");
        String body = r.p("message[body]");
        if (body == null) throw new Fail(400, "Write a message");
        JsonObject t = new JsonObject();
        t.addProperty("id", "mt" + (++seq));
        if (r.p("event_id") != null) t.addProperty("event", id(event(r.p("event_id"))));
        t.addProperty("subject", r.p("message[subject]") == null ? "(no subject)" : r.p("message[subject]"));
        t.addProperty("created_by", s(a, "id"));
        t.addProperty("recipient", s(to, "id"));
        t.addProperty("created_at", now());
        t.add("messages", new JsonArray());
        threads.add(addMessage(t, s(a, "id"), body));
        return content(threadJson(t, s(a, "id")));
    }

    // ---- questions to speakers, ratings, surveys ----

    private JsonObject questionList(JsonObject e, String agendaId) {
        agendaItem(e, agendaId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement el : questions) {
            JsonObject q = el.getAsJsonObject();
            if (id(e).equals(s(q, "event")) && agendaId.equals(s(q, "agenda"))) list.add(q);
        }
        list.sort((x, y) -> Long.compare(y.get("created_at").getAsLong(), x.get("created_at").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject q : list) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "agenda", "fullname", "body"}) o.addProperty(k, s(q, k));
            o.addProperty("created_at", q.get("created_at").getAsLong());
            if (q.has("attendee")) o.add("attendee", view(attendees.get(s(q, "attendee")), false));
            if (q.has("speaker")) o.add("speaker", find(e.getAsJsonObject("data").getAsJsonArray("speaker"), s(q, "speaker")).deepCopy());
            out.add(o);
        }
        return content(out);
    }

    private JsonObject questionCreate(Req r, JsonObject e, String agendaId) {
        JsonObject item = agendaItem(e, agendaId);
        if (!b(item, "has_questions")) throw new Fail(403, "This session takes no questions");
        if (now() < item.get("questions_date_from").getAsLong() || now() > item.get("questions_date_to").getAsLong())
            throw new Fail(403, "Questions for this session are closed");
        String body = r.p("question[body]");
        if (body == null) throw new Fail(400, "Write your question");
        JsonObject a = r.session.attendeeId == null ? null : attendees.get(r.session.attendeeId);
        String fullname = a != null ? s(a, "name") : r.p("question[fullname]");
        if (fullname == null) throw new Fail(400, "Please enter your name");
        String speakerId = r.p("question[speaker]");
        JsonObject speaker = null;
        if (speakerId != null) {
            JsonObject session = item.getAsJsonObject("session");
            boolean inSession = false;
            if (session != null) for (JsonElement sp : session.getAsJsonArray("speakers")) inSession |= speakerId.equals(s(sp.getAsJsonObject(), "id"));
            speaker = find(e.getAsJsonObject("data").getAsJsonArray("speaker"), speakerId);
            if (!inSession || speaker == null) throw new Fail(400, "This speaker is not in the session");
        }
        JsonObject q = new JsonObject();
        q.addProperty("id", "qq" + (++seq));
        q.addProperty("event", id(e));
        q.addProperty("agenda", agendaId);
        if (a != null) q.addProperty("attendee", s(a, "id"));
        if (speakerId != null) q.addProperty("speaker", speakerId);
        q.addProperty("fullname", fullname);
        q.addProperty("body", body);
        q.addProperty("created_at", now());
        questions.add(q);
        return status(200, "Your question has been sent to " + (speaker == null ? "the speakers" : s(speaker, "name")));
    }

    private JsonObject rating(Req r, JsonObject e) {
        JsonObject a = me(r);
        String type = r.p("object_type"), objectId = r.p("object_id");
        if (!"agenda".equals(type) && !"speakers".equals(type)) throw new Fail(400, "Unknown object type");
        JsonObject target = objectId == null ? null : find(e.getAsJsonObject("data").getAsJsonArray(type.equals("agenda") ? "agenda" : "speaker"), objectId);
        if (target == null) throw new Fail(404, "The rated item does not exist");
        if (!b(target, "has_ratings")) throw new Fail(403, "This item can't be rated");
        float value;
        try {
            value = Float.parseFloat(r.p("value"));
        } catch (RuntimeException ex) {
            throw new Fail(400, "Invalid rating");
        }
        if (value < 0 || value > 5) throw new Fail(400, "The rating goes from 0 to 5");
        JsonArray ratings = a.getAsJsonArray("ratings");
        for (int i = ratings.size() - 1; i >= 0; i--) if (objectId.equals(s(ratings.get(i).getAsJsonObject(), "object_id"))) ratings.remove(i);
        JsonObject rating = new JsonObject();
        rating.addProperty("object_id", objectId);
        rating.addProperty("object_type", type);
        rating.addProperty("value", value);
        ratings.add(rating);
        return status(200, "Thanks for your rating");
    }

    private JsonObject surveyFill(Req r) {
        JsonObject survey = null;
        for (JsonObject e : events.values()) {
            JsonObject sv = r.p("survey[id]") == null ? null : find(e.getAsJsonObject("data").getAsJsonArray("survey"), r.p("survey[id]"));
            if (sv != null) survey = sv;
        }
        if (survey == null) throw new Fail(404, "The survey does not exist");
        if (now() < survey.get("date_from").getAsLong() || now() > survey.get("date_to").getAsLong())
            throw new Fail(403, "This survey is closed");
        JsonObject answers = new JsonObject();
        for (JsonElement el : survey.getAsJsonArray("questions")) {
            JsonObject q = el.getAsJsonObject();
            String qid = s(q, "id"), title = s(q, "title");
            int type = q.get("type").getAsInt();
            if (type == 2) {
                JsonArray chosen = new JsonArray();
                for (String v : new LinkedHashSet<>(r.all("survey[values][" + qid + "][]"))) {
                    if (find(q.getAsJsonArray("values"), v) == null) throw new Fail(400, "Invalid answer to: " + title);
                    chosen.add(v);
                }
                if (chosen.size() > 1 && !b(q, "allows_multiple_values")) throw new Fail(400, "Choose only one answer to: " + title);
                if (chosen.size() == 0 && b(q, "required")) throw new Fail(400, "Please answer: " + title);
                answers.add(qid, chosen);
                continue;
            }
            String v = r.p("survey[values][" + qid + "]");
            if (v == null) {
                if (b(q, "required")) throw new Fail(400, "Please answer: " + title);
                continue;
            }
            if (type == 1) {
                double n;
                try {
                    n = Double.parseDouble(v);
                } catch (NumberFormatException ex) {
                    throw new Fail(400, "Invalid answer to: " + title);
                }
                if (n < q.get("range_from").getAsDouble() || n > q.get("range_to").getAsDouble())
                    throw new Fail(400, "The answer to \"" + title + "\" is out of range");
            } else if (type == 3 && v.length() > q.get("max_length").getAsInt()) {
                throw new Fail(400, "The answer to \"" + title + "\" is too long");
            }
            answers.addProperty(qid, v);
        }
        surveyAnswers.put(s(survey, "id") + "|" + reader(r), answers);
        return status(200, "Thanks for your answers");
    }

    // ---- small JSON helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String s(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static String s(JsonObject o, String key, String def) {
        String v = s(o, key);
        return v == null ? def : v;
    }

    static boolean b(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && v.isJsonPrimitive() && v.getAsBoolean();
    }

    /** A primitive value as text, integral numbers without ".0". */
    static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        if (v == null || !v.isJsonPrimitive()) return null;
        if (v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == Math.rint(v.getAsDouble())) return String.valueOf(v.getAsLong());
        String t = v.getAsString().trim();
        return t.isEmpty() ? null : t;
    }

    static String firstOf(String... values) {
        for (String v : values) if (v != null) return v;
        return null;
    }

    static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static boolean has(JsonArray a, String value) {
        return a != null && value != null && a.contains(new JsonPrimitive(value));
    }

    static JsonObject find(JsonArray a, String id) {
        if (a != null) for (JsonElement el : a) if (el.isJsonObject() && eq(id, s(el.getAsJsonObject(), "id"))) return el.getAsJsonObject();
        return null;
    }
}
