/*
 * Stand-in for the app's HTTP server (Constant.url), which can't be had: a plain program on the
 * JDK's com.sun.net.httpserver. It keeps its data in memory, seeded from stubs/server/seed.json,
 * answers every POST under /api with the endpoint registered for its path (each area adds its own
 * in a file of its own, e.g. AccountApi), and keeps uploaded files, serving them back under /files/.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.util.Streams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Server {
    static final String SEED = "stubs/server/seed.json";
    static final Path SEED_FILES = Paths.get("stubs/server/files");

    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Path uploads;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>() {
        @Override
        public boolean add(String line) {
            System.out.println(line);
            return super.add(line);
        }
    });
    private int uploaded;

    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    private Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(threads);
        uploads = Files.createTempDirectory("standin-files");
        http.createContext("/api", this::dispatch);
        http.createContext("/files/", this::serveFile);
    }

    public static Server start() throws IOException {
        Server server = new Server();
        server.seed();
        AccountApi.register(server);
        RegisterApi.register(server);
        CommunityApi.register(server);
        EvaluationApi.register(server);
        ProfileApi.register(server);
        TenderApi.register(server);
        ConsultApi.register(server);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Server server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public String fileUrl(String name) {
        return files() + "/" + name;
    }

    private String files() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files";
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
        File[] kept = uploads.toFile().listFiles();
        for (File file : kept == null ? new File[0] : kept) {
            file.delete();
        }
        uploads.toFile().delete();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public static String ok(Object data) {
        return reply("2", data);
    }

    public static String reply(String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("msg", msg);
        answer.put("data", data);
        return JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue);
    }

    /**
     * One page of rows, each turned into its reply row: currentPage from 1, count rows a page (10
     * when count is not a number), lastPage "1" while more follow.
     */
    public static String page(Request request, List<JSONObject> rows, String count, Function<JSONObject, Object> row) {
        int size = count.matches("[1-9][0-9]*") ? Integer.parseInt(count) : 10;
        String currentPage = request.param("currentPage");
        int from = (currentPage.matches("[1-9][0-9]*") ? Integer.parseInt(currentPage) - 1 : 0) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            data.add(row.apply(rows.get(i)));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("msg", "2");
        answer.put("lastPage", rows.size() > from + size ? "1" : "0");
        answer.put("data", data);
        return JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue);
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<JSONObject>());
    }

    public synchronized JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** One above the largest number among the rows' ids ("id", or "uid" in rows without one). */
    public synchronized String nextId(String table) {
        long max = 0;
        for (JSONObject row : table(table)) {
            String id = row.containsKey("id") ? row.getString("id") : row.getString("uid");
            try {
                max = Math.max(max, Long.parseLong(id));
            } catch (NumberFormatException e) {
                // not a number: it can't clash with the next one
            }
        }
        return String.valueOf(max + 1);
    }

    public synchronized JSONObject auth(Request request) throws Refused {
        JSONObject account = find("accounts", "uid", request.param("uid"));
        String token = request.param("token");
        if (account == null || token.isEmpty() || !token.equals(account.getString("token"))) {
            throw new Refused("123");
        }
        return account;
    }

    /** Lines the server logged; add one with log().add(line), which prints it too. */
    public List<String> log() {
        return log;
    }

    public List<Request> requests() {
        return requests;
    }

    public Request lastRequest(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path().equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private void seed() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        JSONObject seed = JSON.parseObject(text.replace("${files}", files()));
        for (String name : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.size(); i++) {
                table(name).add(rows.getJSONObject(i));
            }
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Request request = read(exchange);
            requests.add(request);
            System.out.println("POST " + request.path() + " " + request.params() + " " + request.files());
            Endpoint endpoint = endpoints.get(request.path());
            if (endpoint == null) {
                status = 404;
                answer = "no endpoint " + request.path();
            } else {
                synchronized (this) {
                    answer = endpoint.handle(request);
                }
            }
        } catch (Refused refused) {
            answer = reply(refused.msg(), null);
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            log.add(trace.toString());
            status = 500;
            answer = e.toString();
        }
        send(exchange, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private Request read(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/api".length());
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> files = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        InputStream body = exchange.getRequestBody();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            FileUpload upload = new FileUpload();
            upload.setHeaderEncoding("UTF-8");
            FileItemIterator parts = upload.getItemIterator(new Upload(type, body));
            while (parts.hasNext()) {
                FileItemStream part = parts.next();
                try (InputStream in = part.openStream()) {
                    if (part.isFormField()) {
                        params.put(part.getFieldName(), Streams.asString(in, "UTF-8"));
                    } else {
                        files.put(part.getFieldName(), fileUrl(keep(part.getName(), in)));
                    }
                }
            }
        } else {
            String form = new String(readAll(body), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        return new Request(path, params, files);
    }

    /** Keeps an uploaded file under a new name (its extension kept) and gives that name. */
    private synchronized String keep(String original, InputStream in) throws IOException {
        String extension = "";
        if (original != null && original.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            extension = original.substring(original.lastIndexOf('.'));
        }
        String name = "upload" + (++uploaded) + extension;
        Files.copy(in, uploads.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = uploads.resolve(name);
        if (!Files.isRegularFile(file)) {
            file = SEED_FILES.resolve(name);
        }
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // the community pages (file:// assets) read /Community/list across origins
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }

    /** A multipart body as commons-fileupload reads it. */
    private static class Upload implements UploadContext {
        private final String type;
        private final InputStream body;

        Upload(String type, InputStream body) {
            this.type = type;
            this.body = body;
        }

        public String getCharacterEncoding() { return "UTF-8"; }
        public String getContentType() { return type; }
        public int getContentLength() { return -1; }
        public long contentLength() { return -1; }
        public InputStream getInputStream() { return body; }
    }
}
