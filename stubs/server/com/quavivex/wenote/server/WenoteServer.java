package com.quavivex.wenote.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * stubs/server: the small working replacement of the WeNote app's REST backend, which the app
 * calls at {@code HttpRequest.URL_BASE} ("http://dev.api.example:8000", not reachable). It
 * listens on 127.0.0.1 only, keeps its data in memory (Store), answers the calls of Router and
 * reads its reference data from stubs/server/seed.json. Point the app at it with the system
 * property wenote.api = {@link #baseUrl()}.
 * <p>
 * Alone: {@code java -cp <test classes>:<fastjson> com.quavivex.wenote.server.WenoteServer 8000}.
 * In tests: {@code WenoteServer server = WenoteServer.start(0);} (0 = any free port), then
 * {@code server.baseUrl()}, {@code server.store().markOrderPaid(id)} and {@code server.stop()}.
 */
public class WenoteServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private WenoteServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts a server with fresh data on port (0 = any free port) of 127.0.0.1. */
    public static WenoteServer start(int port) throws IOException {
        Store store = new Store(Store.seedFile());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wenote-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", new Router(store));
        http.setExecutor(pool);
        http.start();
        WenoteServer server = new WenoteServer(http, pool, store);
        store.baseUrl = server.baseUrl();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value for the system property wenote.api. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The in-memory data, for tests (e.g. markOrderPaid). */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server until the process ends; the first argument is the port (default 8000). */
    public static void main(String[] args) throws IOException {
        WenoteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("WeNote server at " + server.baseUrl() + " (seed " + Store.seedFile() + ")");
    }
}
