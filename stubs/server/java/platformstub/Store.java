// A stand-in for the platform server's data: application, users, app tokens, records and attachments, in memory.
package platformstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Store {

    /** An error answered with a platform code and its params. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final JsonObject params;

        Failure(String code) {
            this(code, null, null);
        }

        Failure(String code, String key, JsonElement value) {
            super(code);
            this.code = code;
            this.params = new JsonObject();
            if (key != null) params.add(key, value);
        }
    }

    record Attachment(String id, String name, String contentType, byte[] data) {
        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("name", name);
            json.addProperty("contentType", contentType);
            json.addProperty("size", data.length);
            return json;
        }
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final SecureRandom random = new SecureRandom();
    final Path dataDir;
    final JsonObject application;
    final String appId;
    final int version;
    private final JsonArray users;
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> records = new HashMap<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, JsonObject> endpoints = new ConcurrentHashMap<>();
    private long lastStamp;

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        application = read("application.json").getAsJsonObject().getAsJsonObject("application");
        appId = application.get("id").getAsString();
        version = application.get("version").getAsInt();
        users = read("users.json").getAsJsonArray();
        for (JsonElement collection : application.getAsJsonArray("collections")) {
            records.put(str(collection.getAsJsonObject(), "id"), new HashMap<>());
        }
        for (Map.Entry<String, JsonElement> seeds : read("records.json").getAsJsonObject().entrySet()) {
            for (JsonElement element : seeds.getValue().getAsJsonArray()) {
                JsonObject seed = element.getAsJsonObject();
                JsonObject by = ref(user(str(seed, "createdBy")));
                String now = stamp();
                JsonObject record = new JsonObject();
                record.addProperty("id", str(seed, "id"));
                record.addProperty("createdAt", now);
                record.addProperty("updatedAt", now);
                record.add("createdBy", by);
                record.add("updatedBy", by);
                record.add("values", seed.get("values"));
                save(seeds.getKey(), record);
                for (Map.Entry<String, JsonElement> value : seed.getAsJsonObject("values").entrySet()) {
                    JsonObject v = value.getValue().getAsJsonObject();
                    Path file = dataDir.resolve("assets").resolve(str(v, "name") == null ? "-" : str(v, "name"));
                    if ("Attachment".equals(str(v, "type")) && Files.exists(file)) {
                        putAttachment(seeds.getKey(), new Attachment(str(v, "id"), str(v, "name"), str(v, "contentType"), Files.readAllBytes(file)));
                    }
                }
            }
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(name)));
    }

    static String str(JsonObject json, String key) {
        JsonElement element = json == null ? null : json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    // ---- application

    JsonObject applicationInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("id", appId);
        info.addProperty("name", str(application, "name"));
        info.addProperty("title", str(application, "title"));
        info.addProperty("version", version);
        info.addProperty("maxVersion", version);
        info.addProperty("feature", 6);
        info.addProperty("singleSignOnEnabled", false);
        return info;
    }

    /** The application package: application.json, logo.png and assets/, zipped from the data folder. */
    byte[] applicationPackage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> assets = Files.list(dataDir.resolve("assets"))) {
            List<String> names = new ArrayList<>(List.of("application.json", "logo.png"));
            assets.forEach(asset -> names.add("assets/" + asset.getFileName()));
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(dataDir.resolve(name)));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    JsonObject collection(String id) {
        for (JsonElement collection : application.getAsJsonArray("collections")) {
            if (collection.getAsJsonObject().get("id").getAsString().equals(id)) return collection.getAsJsonObject();
        }
        return null;
    }

    // ---- users and tokens

    List<JsonObject> users() {
        List<JsonObject> list = new ArrayList<>();
        users.forEach(user -> list.add(user.getAsJsonObject()));
        return list;
    }

    /** The user with this id or, failing that, this name. */
    JsonObject user(String idOrName) {
        for (JsonObject user : users()) if (user.get("id").getAsString().equals(idOrName)) return user;
        for (JsonObject user : users()) if (user.get("name").getAsString().equals(idOrName)) return user;
        return null;
    }

    synchronized JsonObject userWithPassword(String idOrName, String password) {
        JsonObject user = user(idOrName);
        return user != null && str(user, "password").equals(password) ? user : null;
    }

    synchronized JsonObject userWithToken(String id, String secret) {
        String[] token = tokens.get(id);
        return token != null && token[0].equals(secret) ? user(token[1]) : null;
    }

    synchronized JsonObject issueToken(JsonObject user) {
        JsonObject token = new JsonObject();
        token.addProperty("id", "k" + random(8));
        token.addProperty("secret", random(16));
        tokens.put(str(token, "id"), new String[]{str(token, "secret"), str(user, "id")});
        return token;
    }

    /** The user as the client's AuthenticatedUser: everything but password and email. */
    static JsonObject authenticated(JsonObject user) {
        JsonObject json = user.deepCopy();
        json.remove("password");
        json.remove("email");
        return json;
    }

    static JsonObject ref(JsonObject user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", str(user, "id"));
        json.addProperty("name", str(user, "name"));
        return json;
    }

    static boolean admin(JsonObject user) {
        return user.has("admin") && user.get("admin").getAsBoolean();
    }

    /** A 16x16 PNG of one colour per user, made once. */
    synchronized byte[] avatar(String userId) {
        return avatars.computeIfAbsent(userId, id -> {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, id.hashCode() & 0xffffff);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private String random(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return HexFormat.of().formatHex(data);
    }

    // ---- attachments

    synchronized Attachment attachment(String collectionId, String id) {
        return attachments.get(collectionId + "/" + id);
    }

    synchronized void putAttachment(String collectionId, Attachment attachment) {
        attachments.put(collectionId + "/" + attachment.id(), attachment);
    }

    // ---- records

    /** Read (write = false) or write access of a user to a record, from the collection's permissions. */
    boolean can(JsonObject user, JsonObject record, String collectionId, boolean write) {
        if (admin(user) || str(record.getAsJsonObject("createdBy"), "id").equals(str(user, "id"))) return true;
        JsonObject collection = collection(collectionId);
        if (collection.has("recordPermissions")) return (collection.get("recordPermissions").getAsInt() & (write ? 4 : 2)) != 0;
        return "everyone".equals(str(collection, write ? "writeAccessType" : "readAccessType"));
    }

    private Stream<JsonObject> readable(String collectionId, JsonObject user) {
        return records.get(collectionId).values().stream().filter(record -> can(user, record, collectionId, false));
    }

    synchronized int count(String collectionId, JsonObject user, Predicate<JsonObject> query) {
        return (int) readable(collectionId, user).filter(record -> !record.has("deletedAt")).filter(query).count();
    }

    /** A page of live records after the value marker, in the session's sort order. */
    synchronized JsonObject fetchNext(String collectionId, JsonObject user, JsonObject sort, JsonObject params) {
        Predicate<JsonObject> query = RecordQuery.parse(str(params, "query"), str(params, "timezone"), str(user, "name"));
        JsonObject marker = params.getAsJsonObject("valueMarker");
        JsonElement[] after = marker == null ? null : new JsonElement[]{marker.get("value"),
                marker.has("secondaryValue") ? marker.getAsJsonObject("secondaryValue").get("value") : null, marker.get("recordId")};
        Comparator<JsonElement[]> order = sortOrder(sort);
        JsonArray page = new JsonArray();
        readable(collectionId, user).filter(record -> !record.has("deletedAt")).filter(query)
                .map(record -> sortKey(record, sort)).filter(key -> after == null || order.compare(key, after) > 0)
                .sorted(order).limit(limit(params)).forEach(key -> page.add(records.get(collectionId).get(key[2].getAsString())));
        JsonObject body = new JsonObject();
        body.add("records", page);
        readable(collectionId, user).max(Comparator.comparing(Store::stampKey))
                .ifPresent(latest -> body.add("timestampMarker", timestampMarker(latest)));
        return body;
    }

    /** Records changed after the timestamp marker, deletions included, oldest change first. */
    synchronized JsonObject fetchNew(String collectionId, JsonObject user, JsonObject params) {
        JsonObject marker = params.getAsJsonObject("timestampMarker");
        String after = marker == null ? "" : str(marker, "timestamp") + "|" + (marker.has("recordId") ? str(marker, "recordId") : "");
        List<JsonObject> changed = readable(collectionId, user).filter(record -> stampKey(record).compareTo(after) > 0)
                .sorted(Comparator.comparing(Store::stampKey)).toList();
        int limit = limit(params);
        JsonArray page = new JsonArray();
        changed.stream().limit(limit).forEach(page::add);
        JsonObject body = new JsonObject();
        body.add("records", page);
        if (!page.isEmpty()) body.add("timestampMarker", timestampMarker(page.get(page.size() - 1).getAsJsonObject()));
        body.addProperty("moreRecords", changed.size() > limit);
        body.addProperty("tooManyRecords", params.has("tooManyRecordsThreshold") && changed.size() > limit
                && changed.size() > params.get("tooManyRecordsThreshold").getAsLong());
        return body;
    }

    private static int limit(JsonObject params) {
        return params.has("limit") ? params.get("limit").getAsInt() : 100;
    }

    private static String stampKey(JsonObject record) {
        return str(record, "timestamp") + "|" + str(record, "id");
    }

    static JsonObject timestampMarker(JsonObject record) {
        JsonObject marker = new JsonObject();
        marker.addProperty("timestamp", str(record, "timestamp"));
        marker.addProperty("recordId", str(record, "id"));
        return marker;
    }

    synchronized JsonObject insert(String collectionId, JsonObject user, JsonObject params) {
        String id = str(params, "id");
        JsonObject old = records.get(collectionId).get(id);
        if (old != null) throw new Failure("DUPLICATED_RECORD", "record", old);
        checkUnique(collectionId, id, params.getAsJsonObject("values"));
        String now = stamp();
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("createdAt", params.has("createdAt") ? str(params, "createdAt") : now);
        record.addProperty("updatedAt", params.has("updatedAt") ? str(params, "updatedAt") : now);
        record.add("createdBy", ref(user));
        record.add("updatedBy", ref(user));
        record.add("values", params.getAsJsonObject("values"));
        if (params.has("deletedAt")) {
            record.addProperty("deletedAt", str(params, "deletedAt"));
            record.add("deletedBy", ref(user));
        }
        return save(collectionId, record);
    }

    /** Updates (deletedAt == null) or deletes a record whose current hash the client names. */
    synchronized JsonObject modify(String collectionId, JsonObject user, JsonObject params, boolean delete) {
        JsonObject old = records.get(collectionId).get(str(params, "id"));
        if (old == null || !can(user, old, collectionId, true)) throw new Failure("FORBIDDEN");
        if (!str(old, "hash").equals(str(params, "hash")) || old.has("deletedAt")) throw new Failure("HASH_NOT_MATCH", "record", old);
        JsonObject record = old.deepCopy();
        record.add("updatedBy", ref(user));
        if (delete) {
            record.addProperty("deletedAt", str(params, "deletedAt"));
            record.add("deletedBy", ref(user));
        } else {
            checkUnique(collectionId, str(old, "id"), params.getAsJsonObject("values"));
            record.addProperty("updatedAt", str(params, "updatedAt"));
            record.add("values", params.getAsJsonObject("values"));
        }
        return save(collectionId, record);
    }

    private void checkUnique(String collectionId, String id, JsonObject values) {
        for (JsonElement column : collection(collectionId).getAsJsonArray("columns")) {
            String columnId = str(column.getAsJsonObject(), "id");
            JsonElement value = values.get(columnId);
            if (!column.getAsJsonObject().has("unique") || !column.getAsJsonObject().get("unique").getAsBoolean() || value == null || !value.isJsonObject()) continue;
            String text = RecordQuery.text(value.getAsJsonObject());
            boolean taken = records.get(collectionId).values().stream().anyMatch(other -> !str(other, "id").equals(id) && !other.has("deletedAt")
                    && other.getAsJsonObject("values").get(columnId) instanceof JsonObject otherValue && RecordQuery.text(otherValue).equals(text));
            if (taken) {
                JsonObject duplicated = new JsonObject();
                duplicated.addProperty("columnId", columnId);
                duplicated.addProperty("value", text);
                JsonArray list = new JsonArray();
                list.add(duplicated);
                throw new Failure("DUPLICATED_VALUES", "duplicatedValues", list);
            }
        }
    }

    private JsonObject save(String collectionId, JsonObject record) {
        record.addProperty("timestamp", stamp());
        record.remove("hash");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(record.toString().getBytes(StandardCharsets.UTF_8));
            record.addProperty("hash", HexFormat.of().formatHex(digest, 0, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        record.add("originalHashes", new JsonArray());
        records.get(collectionId).put(str(record, "id"), record);
        return record;
    }

    /** The current time as the client's ISO form, strictly increasing so that change order is total. */
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return ISO.format(Instant.ofEpochMilli(lastStamp));
    }

    // ---- sorting

    /** Primary sort value, secondary sort value and record id of a record under a sort attribute. */
    private static JsonElement[] sortKey(JsonObject record, JsonObject sort) {
        String key = str(sort, "key");
        JsonObject values = record.getAsJsonObject("values");
        JsonElement primary;
        if ("column".equals(key)) {
            primary = values.get(str(sort, "columnId"));
        } else {
            primary = new JsonObject();
            boolean by = key.endsWith("By");
            primary.getAsJsonObject().addProperty("type", by ? "String" : "DateTime");
            primary.getAsJsonObject().addProperty("value", by ? str(record.getAsJsonObject(key), "name") : str(record, key));
        }
        JsonElement secondary = sort.has("secondaryColumnId") ? values.get(str(sort, "secondaryColumnId")) : null;
        return new JsonElement[]{primary, secondary, record.get("id")};
    }

    /** The client's order: values (missing first), the secondary value (maybe reversed), then id; all reversed when descending. */
    private static Comparator<JsonElement[]> sortOrder(JsonObject sort) {
        boolean secondary = sort.has("secondaryColumnId");
        int reverse = sort.has("secondaryColumnReverse") && sort.get("secondaryColumnReverse").getAsBoolean() ? -1 : 1;
        Comparator<JsonElement[]> order = (a, b) -> {
            int result = compare(a[0], b[0]);
            if (result == 0 && secondary) result = reverse * compare(a[1], b[1]);
            return result != 0 ? result : a[2].getAsString().compareTo(b[2].getAsString());
        };
        return "descending".equals(str(sort, "order")) ? order.reversed() : order;
    }

    static int compare(JsonElement x, JsonElement y) {
        JsonObject a = x instanceof JsonObject o ? o : null;
        JsonObject b = y instanceof JsonObject o ? o : null;
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        String type = str(a, "type");
        if (!type.equals(str(b, "type"))) return type.compareTo(str(b, "type"));
        if (type.startsWith("Reference")) {
            int result = compare(a.get("value"), b.get("value"));
            return result != 0 ? result : str(a, "recordId").compareTo(str(b, "recordId"));
        }
        return switch (type) {
            case "Number" -> Double.compare(a.get("value").getAsDouble(), b.get("value").getAsDouble());
            case "Boolean" -> Boolean.compare(a.get("value").getAsBoolean(), b.get("value").getAsBoolean());
            case "DateTime" -> Instant.parse(str(a, "value")).compareTo(Instant.parse(str(b, "value")));
            case "Location" -> a.get("latitude").getAsDouble() != b.get("latitude").getAsDouble()
                    ? Double.compare(a.get("latitude").getAsDouble(), b.get("latitude").getAsDouble())
                    : Double.compare(a.get("longitude").getAsDouble(), b.get("longitude").getAsDouble());
            default -> RecordQuery.text(a).compareTo(RecordQuery.text(b));
        };
    }
}
