/*
 * Stand-in for Yandex Disk's REST API (not the real service). A small HTTP server on 127.0.0.1 that
 * answers the calls the Disk REST SDK (com.yandex.disk.rest 1.03) and the app's RestClientRX make:
 * disk info, resources listing (paged), public resources, make folder, upload link + upload (PUT of
 * the bytes to the link), copy, delete, and the file download the listing's size URLs point at.
 * It keeps one disk per OAuth token ("Authorization: OAuth <token>"; none gives 401), files and
 * folders in memory, and answers with the Disk's error names (404 DiskNotFoundError, 409
 * DiskPathDoesntExistsError / DiskPathPointsToExistentDirectoryError / DiskResourceAlreadyExistsError).
 *   java -cp <classes>:<gson.jar> stubs.server.DiskServer [port]      (default 8090)
 * Paths under /stub/ let a test or the start act as the outside world: put?token=&path= (another
 * device puts a generated picture there), publish?token=&path=&key= (a folder gets a public key).
 */
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Routes every HTTP request, under a lock on this object, into an in-memory folder tree for each
 * token. Unlike the real Disk, any non-empty OAuth token is accepted and silently gets a new empty
 * disk, and nothing persists once the process stops.
 */
public final class DiskServer {
    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Node> disks = new HashMap<>();           // token -> root folder
    private final Map<String, String[]> uploads = new HashMap<>();     // upload id -> token, path
    private final Map<String, Node> files = new HashMap<>();           // download id -> file
    private final Map<String, String[]> published = new HashMap<>();   // public key -> token, path
    private final Random rnd = new Random();

    static final class Node {
        String name, id, created = Instant.now().toString(); byte[] data; // data null = folder
        final TreeMap<String, Node> children = new TreeMap<>();
        Node(String name, byte[] data) { this.name = name; this.data = data; }
    }
    record Out(int code, Object body) { }
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final String error;
        Fail(int code, String error, String message) { super(message); this.code = code; this.error = error; }
    }

    private DiskServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "disk-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in in this process; port 0 takes a free port. */
    public static DiskServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try { return new DiskServer(port); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** Names in a folder of a token's disk (null when there is no such folder). */
    public synchronized List<String> list(String token, String path) {
        Node n = find(disk(token), path);
        return n == null || n.data != null ? null : new ArrayList<>(n.children.keySet());
    }

    /** A file's bytes (null when there is no such file). */
    public synchronized byte[] read(String token, String path) {
        Node n = find(disk(token), path);
        return n == null ? null : n.data;
    }

    /** Another device makes a folder (its parent must exist). */
    public synchronized void mkdir(String token, String path) { folder(token, parentOf(clean(path))).children.put(nameOf(clean(path)), new Node(nameOf(clean(path)), null)); }

    /** Another device puts a file (the folder must exist, as on the Disk). */
    public synchronized void put(String token, String path, byte[] data) { store(token, path, data); }

    public static void main(String[] args) {
        DiskServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Disk stand-in listening on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200; byte[] body = null; String type = "application/json; charset=utf-8";
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            Out out;
            synchronized (this) { out = route(m, p, q, in, ex.getRequestHeaders().getFirst("Authorization")); }
            code = out.code;
            if (out.body instanceof byte[] b) { body = b; type = "image/png"; }
            else if (out.body != null) body = GSON.toJson((JsonElement) out.body).getBytes(UTF_8);
        } catch (Fail f) {
            code = f.code;
            JsonObject e = new JsonObject();
            e.addProperty("message", f.getMessage()); e.addProperty("description", f.getMessage()); e.addProperty("error", f.error);
            body = GSON.toJson(e).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        if (body != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body == null || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    private Out route(String m, String p, Map<String, String> q, byte[] in, String auth) throws IOException {
        if (p.startsWith("/download/")) {
            Node f = files.get(p.substring(10));
            if (f == null) throw new Fail(404, "DiskNotFoundError", "Resource not found.");
            return new Out(200, f.data);
        }
        if (p.startsWith("/upload/")) {
            String[] u = uploads.get(p.substring(8));
            if (u == null) throw new Fail(404, "NotFound", "Upload link not found.");
            if (m.equals("HEAD")) return new Out(404, null);                  // nothing of this upload received yet
            uploads.remove(p.substring(8));
            store(u[0], u[1], in);
            return new Out(201, null);
        }
        if (p.equals("/stub/put")) { store(q.get("token"), q.get("path"), png(q.get("path"))); return new Out(201, null); }
        if (p.equals("/stub/publish")) { published.put(q.get("key"), new String[]{q.get("token"), q.get("path")}); return new Out(201, null); }
        if (m.equals("GET") && p.equals("/v1/disk/public/resources")) {
            String[] pub = published.get(q.get("public_key"));
            if (pub == null) throw new Fail(404, "DiskNotFoundError", "Resource not found.");
            String path = clean(pub[1]) + clean(q.getOrDefault("path", ""));
            return new Out(200, resource(pub[0], path, node(pub[0], path), q));
        }
        String token = auth != null && auth.startsWith("OAuth ") ? auth.substring(6).trim() : "";
        if (token.isEmpty()) throw new Fail(401, "UnauthorizedError", "Unauthorized");
        String path = clean(q.getOrDefault("path", ""));
        switch (m + " " + p) {
            case "GET /v1/disk": {
                JsonObject o = new JsonObject();
                // total_space is always 10 GiB and trash_size is always 0, whereas the real Disk
                // reports the account's own quota and trash size.
                o.addProperty("total_space", 10L << 30); o.addProperty("used_space", size(disk(token))); o.addProperty("trash_size", 0);
                o.add("system_folders", new JsonObject());
                return new Out(200, o);
            }
            case "GET /v1/disk/resources": return new Out(200, resource(token, path, node(token, path), q));
            case "PUT /v1/disk/resources": {
                Node parent = folder(token, parentOf(path));
                if (parent.children.containsKey(nameOf(path))) throw new Fail(409, "DiskPathPointsToExistentDirectoryError", "Specified path points to an existing directory.");
                parent.children.put(nameOf(path), new Node(nameOf(path), null));
                return new Out(201, link(path));
            }
            case "DELETE /v1/disk/resources": {
                // The node is removed outright and the permanently parameter is ignored; the real
                // Disk moves a deleted resource to the trash unless permanently=true is given.
                Node parent = folder(token, parentOf(path)), n = parent.children.remove(nameOf(path));
                if (n == null) throw new Fail(404, "DiskNotFoundError", "Resource not found.");
                forget(n);
                return new Out(204, null);
            }
            case "GET /v1/disk/resources/upload": {
                Node parent = folder(token, parentOf(path));
                if (parent.children.containsKey(nameOf(path)) && !"true".equals(q.get("overwrite")))
                    throw new Fail(409, "DiskResourceAlreadyExistsError", "Resource already exists.");
                String id = Long.toHexString(rnd.nextLong());
                uploads.put(id, new String[]{token, path});
                JsonObject o = link(null);
                o.addProperty("operation_id", id); o.addProperty("href", baseUrl() + "/upload/" + id); o.addProperty("method", "PUT");
                return new Out(200, o);
            }
            // The copy is made at once and always answers 201, while the real Disk may answer 202
            // with an operation link for a copy it finishes later.
            case "POST /v1/disk/resources/copy": {
                Node from = node(token, clean(q.get("from")));
                Node parent = folder(token, parentOf(path));
                if (parent.children.containsKey(nameOf(path)) && !"true".equals(q.get("overwrite")))
                    throw new Fail(409, "DiskResourceAlreadyExistsError", "Resource already exists.");
                Node old = parent.children.put(nameOf(path), copy(from, nameOf(path)));
                if (old != null) forget(old);
                return new Out(201, link(path));
            }
            default: throw new Fail(404, "NotFound", "No such call: " + m + " " + p);
        }
    }

    // --- the tree

    private Node disk(String token) { return disks.computeIfAbsent(token, t -> new Node("disk", null)); }

    /** "disk:/a/b/", "/a/b", "a/b" -> "/a/b" ("" is the root). */
    private static String clean(String path) {
        String p = path == null ? "" : path.startsWith("disk:") ? path.substring(5) : path;
        StringBuilder b = new StringBuilder();
        for (String s : p.split("/")) if (!s.isEmpty()) b.append('/').append(s);
        return b.toString();
    }
    private static String parentOf(String path) { return path.substring(0, Math.max(0, path.lastIndexOf('/'))); }
    private static String nameOf(String path) { return path.substring(path.lastIndexOf('/') + 1); }

    private Node find(Node n, String path) {
        for (String s : clean(path).split("/")) if (!s.isEmpty() && n != null) n = n.data == null ? n.children.get(s) : null;
        return n;
    }
    private Node node(String token, String path) {
        Node n = find(disk(token), path);
        if (n == null) throw new Fail(404, "DiskNotFoundError", "Resource not found.");
        return n;
    }
    private Node folder(String token, String path) {
        Node n = find(disk(token), path);
        if (n == null || n.data != null) throw new Fail(409, "DiskPathDoesntExistsError", "Specified path doesn't exist.");
        return n;
    }

    private void store(String token, String path, byte[] data) {
        path = clean(path);
        Node parent = folder(token, parentOf(path)), f = new Node(nameOf(path), data);
        f.id = Long.toHexString(rnd.nextLong());
        Node old = parent.children.put(f.name, f);
        if (old != null) forget(old);
        files.put(f.id, f);
    }
    private Node copy(Node from, String name) {
        Node c = new Node(name, from.data);
        if (from.data != null) { c.id = Long.toHexString(rnd.nextLong()); files.put(c.id, c); }
        from.children.forEach((k, v) -> c.children.put(k, copy(v, k)));
        return c;
    }
    private void forget(Node n) { if (n.id != null) files.remove(n.id); n.children.values().forEach(this::forget); }
    private long size(Node n) { return n.data != null ? n.data.length : n.children.values().stream().mapToLong(this::size).sum(); }

    // --- JSON

    private JsonObject link(String path) {
        JsonObject o = new JsonObject();
        if (path != null) { o.addProperty("href", baseUrl() + "/v1/disk/resources?path=disk:" + path); o.addProperty("method", "GET"); }
        o.addProperty("templated", false);
        return o;
    }

    private JsonObject resource(String token, String path, Node n, Map<String, String> q) {
        JsonObject o = item(path, n);
        if (n.data == null) {
            int limit = Integer.parseInt(q.getOrDefault("limit", "20")), offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            JsonArray items = new JsonArray();
            List<Node> all = new ArrayList<>(n.children.values());
            // The sort parameter is only echoed back and never applied: items always come in name
            // order from the TreeMap, whereas the real Disk orders them by the requested field.
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) items.add(item(path + "/" + all.get(i).name, all.get(i)));
            JsonObject e = new JsonObject();
            e.addProperty("sort", q.getOrDefault("sort", "")); e.addProperty("path", "disk:" + (path.isEmpty() ? "/" : path));
            e.addProperty("limit", limit); e.addProperty("offset", offset); e.addProperty("total", all.size());
            e.add("items", items);
            o.add("_embedded", e);
        }
        return o;
    }

    private JsonObject item(String path, Node n) {
        JsonObject o = new JsonObject();
        o.addProperty("name", n.name); o.addProperty("path", "disk:" + (path.isEmpty() ? "/" : path));
        // modified always equals created, even after a file is overwritten, whereas the real Disk
        // reports the time of the last change.
        o.addProperty("type", n.data == null ? "dir" : "file"); o.addProperty("created", n.created); o.addProperty("modified", n.created);
        if (n.data != null) {
            String url = baseUrl() + "/download/" + n.id;
            o.addProperty("resource_id", n.id); o.addProperty("size", n.data.length); o.addProperty("file", url);
            // mime_type comes from the name alone (png for a .png ending, jpeg for anything else),
            // and media_type is image for every file, whereas the real Disk reports other types
            // for files that are not pictures.
            o.addProperty("mime_type", "image/" + (n.name.endsWith(".png") ? "png" : "jpeg")); o.addProperty("media_type", "image");
            o.addProperty("md5", hash("MD5", n.data)); o.addProperty("sha256", hash("SHA-256", n.data));
            JsonObject size = new JsonObject();
            size.addProperty("url", url); size.addProperty("name", "ORIGINAL");
            JsonArray sizes = new JsonArray();
            sizes.add(size);
            o.add("sizes", sizes);
        }
        return o;
    }

    private static String hash(String alg, byte[] data) {
        try { return String.format("%0" + (alg.equals("MD5") ? 32 : 64) + "x", new BigInteger(1, MessageDigest.getInstance(alg).digest(data))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static byte[] png(String seed) throws IOException {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((String.valueOf(seed).hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }
}
