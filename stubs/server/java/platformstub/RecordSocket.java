// A stand-in for the platform's record WebSocket: select a collection, fetch and modify records, push changes.
package platformstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class RecordSocket extends WebSocketServer {

    /** What a connection selected: one collection, as one user, in one sort order. */
    private record Session(String collectionId, JsonObject user, JsonObject sort) {
    }

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "RecordSocket flusher");
        thread.setDaemon(true);
        return thread;
    });
    private int sessions;

    RecordSocket(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || getPort() == 0) throw new IllegalStateException("The record WebSocket did not start");
    }

    @Override
    public void onStart() {
        started.countDown();
        // Java-WebSocket's selector can clear a connection's write interest just as a worker queues a
        // reply, which then stays unsent (seen under load: queued message, read-only interest). A ping
        // queues a frame through the library's own write demand, which sends what waits before it.
        flusher.scheduleWithFixedDelay(() -> {
            for (WebSocket connection : getConnections()) {
                try {
                    if (connection.isOpen() && connection.hasBufferedData()) connection.sendPing();
                } catch (RuntimeException closing) {
                    // closed meanwhile: nothing left to send
                }
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        flusher.shutdownNow();
        super.stop(timeout);
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().equals("/v1/" + store.appId + "/" + store.version)) {
            connection.send(error(null, new Store.Failure("APPLICATION_NOT_FOUND")));
            connection.close();
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("applicationId", store.appId);
        body.addProperty("applicationVersion", store.version);
        connection.send(message(null, body));
    }

    @Override
    public void onMessage(WebSocket connection, String text) {
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String seq = Store.str(request, "seq");
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        try {
            synchronized (store) {
                connection.send(message(seq, handle(connection, Store.str(request, "type"), params)));
            }
        } catch (Store.Failure failure) {
            connection.send(error(seq, failure));
        } catch (RuntimeException e) {
            e.printStackTrace();
            connection.send(error(seq, new Store.Failure("UNKNOWN", "message", new JsonPrimitive(e.toString()))));
        }
    }

    private JsonObject handle(WebSocket connection, String type, JsonObject params) {
        if ("select".equals(type)) {
            String collectionId = Store.str(params, "collectionId");
            JsonObject user = params.has("appTokenId")
                    ? store.userWithToken(Store.str(params, "appTokenId"), Store.str(params, "appTokenSecret"))
                    : store.userWithPassword(Store.str(params, "userId"), Store.str(params, "password"));
            if (user == null) throw new Store.Failure("AUTHENTICATION_FAILED");
            if (store.collection(collectionId) == null) throw new Store.Failure("FORBIDDEN");
            JsonObject sort = params.has("sort") ? params.getAsJsonObject("sort") : JsonParser.parseString("{\"key\":\"updatedAt\",\"order\":\"descending\"}").getAsJsonObject();
            connection.setAttachment(new Session(collectionId, user, sort));
            JsonObject body = new JsonObject();
            body.addProperty("session", "x" + ++sessions);
            return body;
        }
        Session session = connection.getAttachment();
        if (session == null) throw new Store.Failure("FORBIDDEN");
        String collectionId = session.collectionId();
        if (type.equals("fetchNextRecords")) return store.fetchNext(collectionId, session.user(), session.sort(), params);
        if (type.equals("fetchNewRecords")) return store.fetchNew(collectionId, session.user(), params);
        JsonObject record = switch (type) {
            case "insertRecord" -> store.insert(collectionId, session.user(), params);
            case "updateRecord" -> store.modify(collectionId, session.user(), params, false);
            case "deleteRecord" -> store.modify(collectionId, session.user(), params, true);
            default -> throw new Store.Failure("INVALID_URL");
        };
        JsonObject body = new JsonObject();
        body.add("records", new JsonArray());
        body.getAsJsonArray("records").add(record);
        body.add("timestampMarker", Store.timestampMarker(record));
        for (WebSocket other : getConnections()) {
            Session otherSession = other.getAttachment();
            if (other != connection && other.isOpen() && otherSession != null && otherSession.collectionId().equals(collectionId)
                    && store.can(otherSession.user(), record, collectionId, false)) {
                other.send(message(null, body));
            }
        }
        return body;
    }

    private static String message(String seq, JsonObject body) {
        JsonObject message = new JsonObject();
        if (seq != null) message.addProperty("seq", seq);
        message.addProperty("code", "OK");
        message.add("body", body);
        return message.toString();
    }

    private static String error(String seq, Store.Failure failure) {
        JsonObject error = new JsonObject();
        error.addProperty("code", failure.code);
        error.add("params", failure.params);
        JsonObject message = new JsonObject();
        if (seq != null) message.addProperty("seq", seq);
        message.addProperty("code", failure.code);
        message.add("body", new JsonObject());
        message.getAsJsonObject("body").add("error", error);
        return message.toString();
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        e.printStackTrace();
        if (connection == null) started.countDown();
    }
}
