// Stand-in for the app's backend, for tests and the start command: an HTTPS server on
// 127.0.0.1:18443 (the app's https://api.app.example:18443/..., mapped to this machine by
// stubs/hosts) that computes each reply from the request and the in-memory State.
// Endpoints are registered in the constructor, one routes(Router) line per endpoint class.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18443;

    private static StubServer instance;

    private final Router router = new Router();
    private final State state = new State();
    private final List<String> requests = new ArrayList<>();
    private final List<Failure> failures = new ArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;

    private StubServer() {
        Stats.routes(router);
        Users.routes(router);
        Profiles.routes(router);
        Feed.routes(router);
        Images.routes(router);
        Search.routes(router);
        Soccer.routes(router);
        Recommendations.routes(router);
        Editions.routes(router);
        Cities.routes(router);
        Pins.routes(router);
        Cards.routes(router);
        Purchases.routes(router);
        Push.routes(router);
        Saved.routes(router);
        Audio.routes(router);
        Coverage.routes(router);
    }

    /** Starts the server (once per JVM; again after stop()) and returns it. */
    public static synchronized StubServer start() {
        StubServer stub = get();
        if (stub.server == null) stub.bind();
        return stub;
    }

    /** The server, started or not; its state is kept across stop() and start(). */
    public static synchronized StubServer get() {
        if (instance == null) instance = new StubServer();
        return instance;
    }

    /** Stops listening (clients then get connection refused); start() listens again. */
    public void stop() {
        synchronized (StubServer.class) {
            if (server == null) return;
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public boolean isRunning() {
        synchronized (StubServer.class) {
            return server != null;
        }
    }

    public State state() {
        return state;
    }

    /** The analytics events received by POST /stats/v1/events, in order. */
    public List<Map<String, Object>> events() {
        return state.events();
    }

    public void clearEvents() {
        state.clearEvents();
    }

    /** Every request received, as "METHOD /path?query", in order (failed ones too). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The next request, whatever its path, is answered with this status. */
    public void failNext(int status) {
        fail("/", status, 1);
    }

    /** The next {@code times} requests whose path starts with the prefix get this status; times < 0: until clearFailures(). */
    public synchronized void fail(String pathPrefix, int status, int times) {
        if (times != 0) failures.add(new Failure(pathPrefix, status, times));
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    /** Forgets all state, requests and failures (the server keeps running). */
    public synchronized void reset() {
        state.clear();
        requests.clear();
        failures.clear();
    }

    /** A file of the shipped data set, stubs/server/data/NAME (folder: system property stubserver.data), parsed. */
    public static Object data(String name) {
        Path file = Path.of(System.getProperty("stubserver.data", "stubs/server/data"), name);
        try {
            return Json.parse(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void bind() {
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", this::exchange);
            executor = Executors.newFixedThreadPool(4, runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            https.setExecutor(executor);
            // the JDK's dispatcher thread inherits this thread's daemon flag: a daemon one does
            // not keep the JVM alive when a run ends without stop()
            Thread starter = new Thread(https::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = https;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server: cannot listen on " + HOST + ":" + PORT, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("stub server: interrupted while starting", e);
        }
    }

    private static SSLContext sslContext() {
        String path = System.getProperty("stubserver.keystore", "target/stub-server/server.p12");
        char[] password = "stubpass".toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server: no TLS key at " + path
                    + " (made by tools/stub-certificate.sh target)", e);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Reply reply;
        try {
            Integer failure = recordAndCheck(request);
            if (failure != null) {
                reply = Reply.error(failure, "failure set by the test");
            } else {
                synchronized (state) {
                    reply = router.dispatch(request, state);
                }
            }
        } catch (HttpError e) {
            reply = Reply.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "stub server error: " + e);
        }
        System.err.println("stub server: " + request + " -> " + reply.status);
        try {
            request.body(); // read what is left so that the connection can be reused
            if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
            boolean noBody = reply.body.length == 0 || reply.status == 204 || reply.status == 304;
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) exchange.getResponseBody().write(reply.body);
        } finally {
            exchange.close();
        }
    }

    /** Logs the request; returns the status of a failure set for its path, or null. */
    private synchronized Integer recordAndCheck(Request request) {
        requests.add(request.toString());
        for (Iterator<Failure> it = failures.iterator(); it.hasNext(); ) {
            Failure failure = it.next();
            if (!request.path().startsWith(failure.pathPrefix)) continue;
            if (failure.times > 0 && --failure.times == 0) it.remove();
            return failure.status;
        }
        return null;
    }

    private static final class Failure {
        final String pathPrefix;
        final int status;
        int times;

        Failure(String pathPrefix, int status, int times) {
            this.pathPrefix = pathPrefix;
            this.status = status;
            this.times = times;
        }
    }
}
