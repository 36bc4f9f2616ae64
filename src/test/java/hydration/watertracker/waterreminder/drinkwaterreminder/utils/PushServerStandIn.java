/*
 * A local HTTP server for tests. url() starts it once per JVM on a free loopback port and returns
 * the address the app posts to. clear resets it between tests, failNext makes one answer an error,
 * and next hands out recorded requests in order. Requests are handled on the server's thread while
 * the test thread reads them, so BODIES is a BlockingQueue and failNext is volatile.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import com.sun.net.httpserver.HttpServer;

import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A plain stand-in for the push server, on this machine: it takes each posted reminder list,
 * keeps its body for the test, and answers "success" as the app expects.
 */
public final class PushServerStandIn {
    /**
     * Static and never stopped, so one server serves every test in the JVM; url() is synchronized
     * so only one is created.
     */
    private static HttpServer server;
    private static final BlockingQueue<String> BODIES = new LinkedBlockingQueue<>();
    private static volatile boolean failNext;

    private PushServerStandIn() {
    }

    public static synchronized String url() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, which the return line reads back. A
            // backlog of 0 means the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The context "/" matches every path, so requests to the "/gapi/notice/" suffix arrive
            // here too.
            server.createContext("/", exchange -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the body; the whole body is gathered before it
                    // is recorded.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                BODIES.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
                byte[] answer = (failNext ? "{\"result\":\"error\"}" : "{\"result\":\"success\"}").getBytes(StandardCharsets.UTF_8);
                // Cleared after one answer, so a single failNext call affects exactly one request.
                failNext = false;
                // The length argument declares a fixed-length body of exactly these bytes. Closing
                // the response stream in the try ends the exchange.
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gapi/notice/";
    }

    /** Forgets what earlier tests posted. */
    public static void clear() {
        BODIES.clear();
        failNext = false;
    }

    /** The next request is answered with an error, as a server in trouble would. */
    public static void failNext() {
        failNext = true;
    }

    /**
     * The next request ("METHOD body"), or null when none comes within five seconds; the app has
     * handled the answer when it is given.
     */
    public static String next() throws InterruptedException {
        // The test thread blocks here; a timeout gives null, but the app's background work is
        // still awaited before returning.
        String request = BODIES.poll(5, TimeUnit.SECONDS);
        HubTestSupport.awaitBackgroundWork();
        return request;
    }
}
