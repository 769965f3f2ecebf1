// Stand-in for the app's API server and update server (which can't be had): an HTTP server on
// 127.0.0.1 that answers the app's calls from in-memory data seeded from stubs/server/seed.json and
// serves the files in stubs/server/files/, uploads, offline map packages and update packages.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an HTTP server on the loopback address that answers the app's API, upload, map and update
 * requests from a JSON object read once from seed.json, which it shares with ServerData. Each
 * request goes through handle, which adds an open CORS header, answers OPTIONS preflights with 204
 * and otherwise routes by path prefix to offline zips, map and static files, multipart uploads,
 * ServerData.call, the version check, update packages or earlier uploads. Every read or change of
 * the shared data and of the upload map happens while synchronized on the server, and callers of
 * data() must do the same. Replies are JSON with rst "ok" and datas, or rst "error" with
 * error_code and error_msg; anything not found gives 404 and any thrown exception gives 500.
 */
public class SuitaquServer implements HttpHandler {
    private static final Path ROOT = Paths.get("stubs", "server");
    private static final Path FILES = ROOT.resolve("files").toAbsolutePath().normalize();
    private static final int PACKAGE_SIZE = 300 * 1024;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final JSONObject mData;
    private final ServerData mOps;
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final String mBaseUrl;

    private SuitaquServer(int port) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(ROOT.resolve("seed.json")),
                StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mOps = new ServerData(mData, mBaseUrl);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "suitaqu-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static SuitaquServer start(int port) {
        try {
            return new SuitaquServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The live data; synchronize on this server while reading or changing it. */
    public JSONObject data() {
        return mData;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            if ("OPTIONS".equals(ex.getRequestMethod())) {
                String headers = ex.getRequestHeaders().getFirst("Access-Control-Request-Headers");
                ex.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
                ex.getResponseHeaders().add("Access-Control-Allow-Headers",
                        headers == null ? "Content-Type" : headers);
                ex.sendResponseHeaders(204, -1);
                return;
            }
            route(ex, ex.getRequestURI().getPath());
        } catch (Exception e) {
            sendError(ex, 500, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path) throws IOException, JSONException {
        if (path.startsWith("/shuitaqu/map/offline/") && path.endsWith(".zip")) {
            String id = path.substring("/shuitaqu/map/offline/".length(), path.length() - 4);
            byte[] zip = null;
            try {
                synchronized (this) {
                    zip = mOps.offlineZip(Long.parseLong(id));
                }
            } catch (NumberFormatException e) {
                // Not an id: not found.
            }
            send(ex, zip, "application/zip");
        } else if (path.startsWith("/shuitaqu/map/")) {
            sendFile(ex, "map/" + path.substring("/shuitaqu/map/".length()));
        } else if (path.equals("/shuitaqu/fileupload/mFileUpload")) {
            upload(ex);
        } else if (path.startsWith("/shuitaqu/")) {
            JSONObject q = readJson(ex);
            if (q == null) return;
            try {
                JSONArray datas;
                synchronized (this) {
                    datas = mOps.call(path.substring("/shuitaqu/".length()), q);
                }
                sendOk(ex, datas);
            } catch (ServerData.ApiError e) {
                sendError(ex, e.code == ServerData.NO_SUCH_API ? 404 : 200, e.code, e.getMessage());
            }
        } else if (path.equals("/update/checkUpdate/checkVersion")) {
            JSONObject q = readJson(ex);
            if (q == null) return;
            JSONArray datas;
            synchronized (this) {
                datas = mOps.checkVersion(q);
            }
            sendOk(ex, datas);
        } else if (path.startsWith("/update/files/")) {
            boolean known;
            synchronized (this) {
                known = mOps.hasPackage(path.substring("/update/files/".length()));
            }
            byte[] bytes = null;
            if (known) {
                bytes = new byte[PACKAGE_SIZE];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
            }
            send(ex, bytes, "application/vnd.android.package-archive");
        } else if (path.startsWith("/files/up/")) {
            String name = path.substring("/files/up/".length());
            byte[] bytes;
            synchronized (this) {
                bytes = mUploads.get(name);
            }
            send(ex, bytes, typeOf(name));
        } else if (path.startsWith("/files/")) {
            sendFile(ex, path.substring("/files/".length()));
        } else {
            send(ex, null, null);
        }
    }

    /** A multipart/form-data POST: keeps the one file part and answers its address. */
    private void upload(HttpExchange ex) throws IOException, JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            sendError(ex, 200, ServerData.BAD_REQUEST, "not multipart");
            return;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "");
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // Prefix CRLF so the first boundary matches like the others.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        String fileName = null;
        byte[] file = null;
        int pos = indexOf(all, delim, 0);
        while (pos >= 0 && file == null) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(all, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(all, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("filename=")) {
                fileName = param(head, "name");
                file = Arrays.copyOfRange(all, headEnd + 4, next);
            }
            pos = next;
        }
        if (file == null) {
            sendError(ex, 200, ServerData.BAD_REQUEST, "no file");
            return;
        }
        String name;
        synchronized (this) {
            name = "u" + (mUploads.size() + 1) + "_"
                    + (fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
            mUploads.put(name, file);
        }
        String url = mBaseUrl + "/files/up/" + name;
        sendOk(ex, new JSONArray().put(new JSONObject().put("img_url", url).put("thumb_url", url)));
    }

    private static String param(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The request's JSON body ({} when empty), or null after answering a bad body. */
    private static JSONObject readJson(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            sendError(ex, 200, ServerData.BAD_REQUEST, "bad json");
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendFile(HttpExchange ex, String relative) throws IOException {
        Path file = FILES.resolve(relative).normalize();
        boolean ok = file.startsWith(FILES) && Files.isRegularFile(file);
        send(ex, ok ? Files.readAllBytes(file) : null, typeOf(relative));
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        return "application/octet-stream";
    }

    private static void sendOk(HttpExchange ex, JSONArray datas) throws IOException, JSONException {
        sendJson(ex, 200, new JSONObject().put("rst", "ok").put("datas", datas));
    }

    private static void sendError(HttpExchange ex, int status, int code, String msg) throws IOException {
        try {
            sendJson(ex, status, new JSONObject().put("rst", "error").put("error_code", code)
                    .put("error_msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        sendBytes(ex, status, json.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    /** Sends the bytes, or a 404 error when there are none. */
    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            sendError(ex, 404, 404, "not found");
        } else {
            sendBytes(ex, 200, bytes, type);
        }
    }

    private static void sendBytes(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
