/*
 * Runs RestService against a real HttpServer on a loopback port and checks both what reaches the
 * server and what comes back. setUp starts a catch-all handler that records each request into seen
 * and answers with a JSON echo of the request path. RestService reports through a main-looper
 * Handler that stores the result Bundle in reply, and run() waits for that value. reply is only
 * ever overwritten, so a test that sends two requests must clear it to null in between, or run()
 * returns the earlier Bundle at once.
 */
package com.valnotix.adr.service;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private HttpServer server;
    /** what the last request carried: method, query, content type, body */
    private final AtomicReference<String[]> seen = new AtomicReference<>();
    /**
     * The handler fills this with msg.obj; null means no answer has arrived yet, which is the
     * condition run() waits on.
     */
    private final AtomicReference<Bundle> reply = new AtomicReference<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reply.set((Bundle) msg.obj);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the body to end of stream so the recorded body is complete before the answer
            // is sent.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            // Index 4 holds the Authorization header; getRawQuery keeps the percent escapes
            // exactly as sent, so the assertions compare the real encoding.
            seen.set(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body.toString("UTF-8"),
                    exchange.getRequestHeaders().getFirst("Authorization")});
            // The echoed path excludes the query, e.g. /list?access_token=t answers
            // {"path":"/list"}.
            byte[] answer = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            // Only /broken answers 500, and its body is still sent so the error case can check
            // that the body is passed through.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Bundle run(RestService service) throws Exception {
        service.execute();
        Await.until(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void getKeepsParameterOrderAndRepeatsAfterAnExistingQuery() throws Exception {
        // The assertions show that method code 1 is sent as GET; this URL already carries a query.
        RestService service = new RestService(handler, AppDataRoom.getInstance(), url("/list?access_token=t"), 1);
        service.addParam("language[]", "en");
        service.addParam("language[]", "de");
        service.addParam("q", "a b&c");

        Bundle result = run(service);

        assertEquals("GET", seen.get()[0]);
        // Added parameters follow the existing query after &, both language[] values stay in
        // order, the brackets become %5B%5D, the space becomes + and the ampersand becomes %26.
        assertEquals("access_token=t&language%5B%5D=en&language%5B%5D=de&q=a+b%26c", seen.get()[1]);
        assertEquals("{\"path\":\"/list\"}", result.getString("result"));
        assertEquals("200", result.getString("responseCode"));
    }

    @Test
    public void postSendsAFormOrAJsonBodyWithTheParametersInTheQuery() throws Exception {
        // Code 2 posts, and without an entity the parameters become a form body.
        RestService form = new RestService(handler, AppDataRoom.getInstance(), url("/token"), 2);
        form.addParam("username", "sam@acme.test");
        form.addParam("scope", "read write");
        run(form);
        assertEquals("POST", seen.get()[0]);
        assertEquals("application/x-www-form-urlencoded", seen.get()[2]);
        // The @ is encoded as %40 and the space as +, just as they would be in a query.
        assertEquals("username=sam%40acme.test&scope=read+write", seen.get()[3]);

        reply.set(null);
        // With an entity set, the body is the JSON text and the parameters move to the query after
        // access_token.
        RestService json = new RestService(handler, AppDataRoom.getInstance(), url("/events?access_token=t"), 2);
        json.addParam("events", "[1]");
        json.setEntity("{\"events\":[1]}");
        json.addHeader("Authorization", "Bearer x");
        run(json);
        assertEquals("access_token=t&events=%5B1%5D", seen.get()[1]);
        assertEquals("application/json", seen.get()[2]);
        assertEquals("{\"events\":[1]}", seen.get()[3]);
        assertEquals("Bearer x", seen.get()[4]);
    }

    @Test
    public void errorStatusesAndUnreachableServersAreReportedNotThrown() throws Exception {
        // A 500 still delivers its body and code as strings.
        Bundle broken = run(new RestService(handler, AppDataRoom.getInstance(), url("/broken"), 1));
        assertEquals("500", broken.getString("responseCode"));
        assertEquals("{\"path\":\"/broken\"}", broken.getString("result"));

        reply.set(null);
        // Once the server is stopped the connection fails, and the service reports code "0" with
        // an empty result.
        server.stop(0);
        Bundle unreachable = run(new RestService(handler, AppDataRoom.getInstance(), url("/gone"), 1));
        assertEquals("0", unreachable.getString("responseCode"));
        assertEquals("", unreachable.getString("result"));
    }
}
