/*
 * Checks InternetCheck against a local HTTP server whose address is given through the
 * internet.check.url system property. serve starts the server on a free port and point writes the
 * property, so the property is in place before check creates an InternetCheck. tearDown clears the
 * property and stops any server, so neither carries over into the next test. check waits for the
 * callback by sleeping between idles of Robolectric's main looper.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetCheckTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("internet.check.url");
        if (server != null) {
            server.stop(0);
        }
    }

    // Serves the check on this machine with the status given: 204 as the real address answers it, else with a body
    private void serve(int status) throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/generate_204", exchange -> {
            byte[] body = "online".getBytes(StandardCharsets.UTF_8);
            if (status == 204) {
                exchange.getResponseHeaders().set("Content-Length", "0");
                // A length of -1 tells the JDK server that the response has no body.
                exchange.sendResponseHeaders(status, -1);
            } else {
                // Any other status is sent with a non-empty body, so such an answer differs from
                // the real one in both status and body.
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        point(server.getAddress().getPort());
    }

    private static void point(int port) {
        System.setProperty("internet.check.url", "http://127.0.0.1:" + port + "/generate_204");
    }

    private static Boolean check() throws InterruptedException {
        // A one-element array lets the lambda store the result, and null means no answer has come
        // yet.
        Boolean[] result = {null};
        new InternetCheck(hasInternet -> result[0] = hasInternet);
        // Polls up to 200 times at 20 ms, about 4 seconds, and returns null if nothing arrives.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void anEmpty204AnswerMeansOnline() throws Exception {
        serve(204);
        assertEquals(Boolean.TRUE, check());
    }

    @Test
    public void anyOtherAnswerOrNoneMeansOffline() throws Exception {
        serve(200);
        assertEquals(Boolean.FALSE, check());
        int port;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago, so the
        // check finds no server there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        point(port);
        assertEquals(Boolean.FALSE, check());
    }
}
