// A stand-in for the platform server: the REST API under /api/v1/{applicationId} and the record WebSocket, on 127.0.0.1.
package platformstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@code java platformstub.PlatformServer [port [dataDir]]} (port 0 = any free port; dataDir
 * defaults to stubs/server/data), or from a test with {@link #start(int)}.
 */
public final class PlatformServer {

    private static final Pattern FILENAME = Pattern.compile("filename\\*=\"?utf-8''([^\";]+)|filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final RecordSocket socket;

    private PlatformServer(Store store, int port) throws IOException, InterruptedException {
        this.store = store;
        socket = new RecordSocket(store);
        socket.startAndWait();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            socket.stop(1000);
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static PlatformServer start(int port) throws IOException, InterruptedException {
        return start(port, Path.of("stubs/server/data"));
    }

    public static PlatformServer start(int port, Path dataDir) throws IOException, InterruptedException {
        return new PlatformServer(new Store(dataDir), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The URL a user types into the app, e.g. http://127.0.0.1:8080/api/v1/pstubapplication00000000001. */
    public String applicationUrl() {
        return "http://127.0.0.1:" + port() + "/api/v1/" + store.appId;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Application URL: " + server.applicationUrl());
        for (JsonObject user : server.store.users()) {
            System.out.println("User: " + Store.str(user, "name") + " / " + Store.str(user, "password") + " (id " + Store.str(user, "id")
                    + (Store.admin(user) ? ", admin" : "") + (user.has("bundleIds") ? ", bundles " + user.get("bundleIds") : "") + ")");
        }
    }

    // ---- REST

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            try {
                route(exchange);
            } catch (Store.Failure failure) {
                JsonObject body = new JsonObject();
                body.addProperty("code", failure.code);
                body.add("params", failure.params);
                String code = failure.code;
                int status = code.startsWith("INVALID_") ? 400 : code.startsWith("AUTHENTICATION_") ? 401 : code.equals("FORBIDDEN") ? 403
                        : code.endsWith("_NOT_FOUND") ? 404 : code.equals("DUPLICATED_ATTACHMENT") ? 409 : 400;
                send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (!path.startsWith("/api/v1/")) throw new Store.Failure("APPLICATION_NOT_FOUND");
        List<String> segments = new ArrayList<>();
        for (String segment : path.substring(8).split("/", -1)) segments.add(decode(segment));
        if (segments.get(segments.size() - 1).isEmpty() && segments.size() > 1) segments.remove(segments.size() - 1);
        if (!segments.get(0).equals(store.appId)) throw new Store.Failure("APPLICATION_NOT_FOUND");
        if (segments.size() == 1) {
            json(exchange, store.applicationInfo());
            return;
        }
        if (!segments.get(1).equals(String.valueOf(store.version))) throw new Store.Failure("APPLICATION_NOT_FOUND");
        List<String> rest = segments.subList(2, segments.size());
        String method = exchange.getRequestMethod();
        String first = rest.isEmpty() ? "" : rest.get(0);
        switch (first) {
            case "sessions" -> {
                JsonObject body = body(exchange);
                JsonObject user = store.user(Store.str(body, "name"));
                if (user == null) throw new Store.Failure("ACCOUNT_NOT_FOUND");
                if (!Store.str(user, "password").equals(Store.str(body, "password"))) throw new Store.Failure("AUTHENTICATION_FAILED");
                JsonObject reply = new JsonObject();
                reply.add("user", Store.authenticated(user));
                reply.add("appToken", store.issueToken(user));
                json(exchange, reply);
                return;
            }
            case "samlLogins" -> throw new Store.Failure("SAML_LOGIN_NOT_FOUND");
            case "passwordRecoveringTokens" -> {
                String email = Store.str(body(exchange), "email");
                if (store.users().stream().noneMatch(user -> Store.str(user, "email").equals(email))) throw new Store.Failure("INVALID_EMAIL");
                json(exchange, new JsonObject());
                return;
            }
            case "logo" -> {
                send(exchange, 200, "image/png", Files.readAllBytes(store.dataDir.resolve("logo.png")));
                return;
            }
            default -> {
            }
        }
        JsonObject user = authenticate(exchange);
        if (first.isEmpty()) {
            String accept = exchange.getRequestHeaders().getFirst("Accept");
            if (accept != null && accept.contains("application/x-hawking-application")) {
                send(exchange, 200, "application/zip", store.applicationPackage());
            } else {
                json(exchange, store.applicationInfo());
            }
        } else if (first.equals("endpoint")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("host", "127.0.0.1");
            reply.addProperty("port", socket.getPort());
            reply.addProperty("tls", false);
            reply.addProperty("applicationId", store.appId);
            reply.addProperty("applicationVersion", store.version);
            json(exchange, reply);
        } else if (first.equals("users")) {
            users(exchange, user, rest);
        } else if (first.equals("messages")) {
            JsonObject body = body(exchange);
            for (JsonElement id : body.getAsJsonArray("recipientIds")) {
                if (store.user(id.getAsString()) == null) throw new Store.Failure("USER_NOT_FOUND");
            }
            System.out.println("Message to " + body.get("recipientIds") + ": " + Store.str(body, "subject"));
            json(exchange, new JsonObject());
        } else if (first.equals("collections") && rest.size() >= 4 && store.collection(rest.get(1)) != null) {
            collections(exchange, user, rest, method);
        } else {
            throw new Store.Failure("INVALID_URL");
        }
    }

    private void users(HttpExchange exchange, JsonObject user, List<String> rest) throws IOException {
        String method = exchange.getRequestMethod();
        if (rest.size() == 1) {
            JsonArray list = new JsonArray();
            store.users().forEach(each -> list.add(Store.ref(each)));
            json(exchange, list);
            return;
        }
        JsonObject target = store.user(rest.get(1));
        if (target == null || !Store.str(target, "id").equals(rest.get(1))) throw new Store.Failure("USER_NOT_FOUND");
        boolean self = target == user;
        if (rest.size() == 4 && rest.get(2).equals("avatar")) {
            exchange.getResponseHeaders().add("ETag", "\"" + Store.str(target, "id") + "\"");
            send(exchange, 200, "image/png", store.avatar(Store.str(target, "id")));
            return;
        }
        if (!self && !Store.admin(user)) throw new Store.Failure("FORBIDDEN");
        if (rest.size() == 2 && method.equals("PUT")) {
            JsonObject body = body(exchange);
            if (!Store.str(target, "password").equals(Store.str(body, "currentPassword"))) throw new Store.Failure("AUTHENTICATION_FAILED");
            String password = Store.str(body, "password");
            if (password == null || password.length() < 3) throw new Store.Failure("INVALID_PASSWORD");
            synchronized (store) {
                target.addProperty("password", password);
            }
            json(exchange, new JsonObject());
        } else if (rest.size() == 2) {
            json(exchange, Store.authenticated(target));
        } else if (rest.get(2).equals("notificationEndpoints")) {
            String id = rest.size() == 4 ? rest.get(3) : "n" + System.nanoTime();
            JsonObject endpoint = new JsonObject();
            if (method.equals("DELETE")) {
                store.endpoints.remove(id);
            } else {
                endpoint.addProperty("id", id);
                endpoint.addProperty("token", Store.str(body(exchange), "token"));
                store.endpoints.put(id, endpoint);
            }
            json(exchange, endpoint);
        } else {
            throw new Store.Failure("INVALID_URL");
        }
    }

    private void collections(HttpExchange exchange, JsonObject user, List<String> rest, String method) throws IOException {
        String collectionId = rest.get(1);
        String kind = rest.get(2);
        if (kind.equals("records") && rest.get(3).equals("count")) {
            Map<String, String> query = query(exchange);
            JsonObject reply = new JsonObject();
            reply.addProperty("count", store.count(collectionId, user, RecordQuery.parse(query.get("search"), query.get("timezone"), Store.str(user, "name"))));
            json(exchange, reply);
            return;
        }
        Store.Attachment attachment = store.attachment(collectionId, rest.get(3));
        if (kind.equals("attachments") && method.equals("PUT")) {
            if (attachment != null) throw new Store.Failure("DUPLICATED_ATTACHMENT", "attachment", attachment.json());
            String disposition = exchange.getRequestHeaders().getFirst("Content-Disposition");
            Matcher matcher = FILENAME.matcher(disposition == null ? "" : disposition);
            String name = !matcher.find() ? rest.get(3) : matcher.group(1) != null ? decode(matcher.group(1)) : matcher.group(2);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            attachment = new Store.Attachment(rest.get(3), name, contentType == null ? "application/octet-stream" : contentType,
                    exchange.getRequestBody().readAllBytes());
            store.putAttachment(collectionId, attachment);
            json(exchange, attachment.json());
        } else if (kind.equals("attachments")) {
            if (attachment == null) throw new Store.Failure("ATTACHMENT_NOT_FOUND");
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename*=utf-8''"
                    + URLEncoder.encode(attachment.name(), StandardCharsets.UTF_8).replace("+", "%20"));
            send(exchange, 200, attachment.contentType(), attachment.data());
        } else if (kind.equals("thumbnails") && rest.size() == 5) {
            if (attachment == null || !attachment.contentType().startsWith("image/")) throw new Store.Failure("THUMBNAIL_NOT_FOUND");
            send(exchange, 200, attachment.contentType(), attachment.data());
        } else {
            throw new Store.Failure("INVALID_URL");
        }
    }

    /** The user of a Basic (user id or name : password) or Bearer (app token id . secret) Authorization header. */
    private JsonObject authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) throw new Store.Failure("AUTHENTICATION_REQUIRED");
        JsonObject user = null;
        if (header.startsWith("Basic ")) {
            String credential = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credential.indexOf(':');
            if (colon > 0) user = store.userWithPassword(credential.substring(0, colon), credential.substring(colon + 1));
        } else if (header.startsWith("Bearer ") && header.indexOf('.') > 0) {
            String token = header.substring(7).trim();
            user = store.userWithToken(token.substring(0, token.indexOf('.')), token.substring(token.indexOf('.') + 1));
        }
        if (user == null) throw new Store.Failure("AUTHENTICATION_FAILED");
        return user;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            Arrays.stream(raw.split("&")).map(pair -> pair.split("=", 2))
                    .forEach(pair -> query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : ""));
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Store.Failure("INVALID_REQUEST");
        }
    }

    private static void json(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) exchange.getResponseBody().write(data);
    }
}
