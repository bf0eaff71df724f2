// Stand-in for the app's own API server (which can't be had): serves every call of
// module.retrofit.ApiInterface over HTTP on 127.0.0.1, with the data and the work in Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Usage: {@code ApiServer server = ApiServer.start();} then point the app at
 * {@code server.baseUrl()} and {@code server.stop()} at the end. Uploaded files are served at
 * /uploads/&lt;name&gt;, seeded pictures at /images/&lt;name&gt; (generated solid-colour PNGs).
 */
public class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String root;
    private final Store store;
    private final Map<String, Function<Request, Map<String, Object>>> routes = new HashMap<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();

    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = Store.load("stubs/seed.json", root);
        routes.put("login", store::login);
        routes.put("country", store::country);
        routes.put("home", store::home);
        routes.put("sub_category", store::subCategory);
        routes.put("ads_list", store::adsList);
        routes.put("ad_detail", store::adDetail);
        routes.put("saler_ads", store::salerAds);
        routes.put("comments", store::comments);
        routes.put("post_comment", store::postComment);
        routes.put("give_rating", store::giveRating);
        routes.put("book_table", store::bookTable);
        routes.put("book_ticket", store::bookTicket);
        routes.put("send_email", store::sendEmail);
        routes.put("nearby", store::nearby);
        routes.put("dynamic_fields", store::dynamicFields);
        routes.put("packages", store::packages);
        routes.put("post_ad", store::postAd);
        routes.put("edit_ad", store::editAd);
        routes.put("my_active_ads", store::myActiveAds);
        routes.put("my_featured_ads", store::myFeaturedAds);
        routes.put("my_archieve_ads", store::myArchieveAds);
        routes.put("remove_ad", store::removeAd);
        routes.put("mark_as_sold", store::markAsSold);
        routes.put("my_banners", store::myBanners);
        routes.put("banner_detail", store::bannerDetail);
        routes.put("remove_banner", store::removeBanner);
        routes.put("add_banner", store::addBanner);
        routes.put("user_profile", store::userProfile);
        routes.put("save_profile", store::saveProfile);
        routes.put("contact_us", store::contactUs);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public String baseUrl() {
        return root + "api/";
    }

    public Store store() {
        return store;
    }

    /** The API calls received so far, by name (e.g. "login"), in order. */
    public List<String> calls() {
        return calls;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/api/")) {
                Request request = parse(exchange, body);
                calls.add(path.substring(5));
                Function<Request, Map<String, Object>> route = routes.get(path.substring(5));
                Map<String, Object> answer;
                synchronized (store) {
                    answer = route == null ? Store.fail("Unknown request") : route.apply(request);
                }
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/uploads/") && upload(path.substring(9)) != null) {
                Store.Upload upload = upload(path.substring(9));
                send(exchange, 200, upload.contentType, upload.bytes);
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", png(path.substring(8)));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 200, "application/json; charset=utf-8",
                    GSON.toJson(Store.fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Store.Upload upload(String name) {
        synchronized (store) {
            return store.getUploads().get(name);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The fields of a call (query, form-urlencoded or multipart) and its uploaded files by part name.
     */
    public static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, List<Store.Upload>> files = new HashMap<>();

        /** The trimmed field, "" when absent. */
        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }

        List<Store.Upload> files(String name) {
            List<Store.Upload> list = files.get(name);
            return list == null ? new ArrayList<Store.Upload>() : list;
        }
    }

    private static Request parse(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
        Request request = new Request();
        parseForm(exchange.getRequestURI().getRawQuery(), request);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void parseForm(String text, Request request) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            request.fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Splits the body at "--boundary"; each part is headers, a blank line, then its bytes up to
     * the CRLF before the next delimiter. Parts with a filename are files, the others fields.
     */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, blankLine, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null && filename == null) {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (name != null) {
                if (!request.files.containsKey(name)) {
                    request.files.put(name, new ArrayList<Store.Upload>());
                }
                request.files.get(name).add(new Store.Upload(filename, content));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher matcher = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A 160x120 PNG of one colour derived from the name, built by hand (no AWT).
     */
    static byte[] png(String name) throws IOException {
        int hash = name.hashCode() * 31 + 17;
        byte r = (byte) (50 + (hash & 0xff) * 170 / 255);
        byte g = (byte) (50 + ((hash >> 8) & 0xff) * 170 / 255);
        byte b = (byte) (50 + ((hash >> 16) & 0xff) * 170 / 255);
        int width = 160, height = 120;
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = r;
            row[2 + x * 3] = g;
            row[3 + x * 3] = b;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
