/*
 * Checks that setting the eld.server system property sends the login interactor's token,
 * server-status and firmware-version calls to a local HttpServer, and that clearing it leaves a
 * given URL unchanged. The handler records each request as one line of method, path, Authorization
 * header and body in seen, and answers by path. Listener callbacks push their outcome onto a
 * blocking queue that the test polls after each call. The three calls are therefore checked one at
 * a time in order, and seen's indexes follow that order.
 */
package com.pellenex.eld.base;

import com.pellenex.eld.authentication.login.LoginInteractorImpl;
import com.pellenex.eld.authentication.login.OnLoginFinishedListener;
import com.pellenex.eld.webservice.dongle.FirmwareVersion;
import com.pellenex.eld.webservice.user.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;

public class BaseInteractorImplTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // Cleared here as well because the test may fail before its own clear at the end, and the
        // property would then redirect later tests.
        System.clearProperty("eld.server");
        // server is null when the test failed before creating it; stop(0) closes at once without
        // waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /** Where eld.server is set, the login screen's calls reach that server; unset, the code's host stays. */
    @Test
    public void eldServerPointsTheInteractorsAtTheLocalServer() throws Exception {
        final List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 makes the system pick a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String path = ex.getRequestURI().getPath();
            seen.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Authorization") + " " + body);
            // /user/token answers a JSON string, the firmware path answers an object with version
            // 4, and every other path gets an empty body.
            String answer = path.equals("/user/token") ? "\"tok-1\"" : path.equals("/dongle/firmware/lastVersion") ? "{\"version\":4}" : "";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The server status answers 200 with an empty body.
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("eld.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // poll with a 10 s timeout returns null if no callback fired, and that null then fails the
        // assertEquals.
        Listener listener = new Listener() {
            @Override public void onCreateUserTokenSuccess(String token) { results.add(token); }
            @Override public void onCreateUserTokenError(String msg) { results.add("error " + msg); }
            @Override public void onServerStatus(boolean online) { results.add(online); }
            @Override public void onFirmwareVersionLoaded(FirmwareVersion v) { results.add(v.getVersion()); }
            @Override public void onFirmwareVersionError() { results.add("firmware error"); }
        };
        LoginInteractorImpl interactor = new LoginInteractorImpl(null, listener);

        interactor.createUserToken(null, "jdoe", "pw", listener);
        assertEquals("tok-1", results.poll(10, TimeUnit.SECONDS));
        // The login is sent upper-cased while the password keeps its case.
        assertEquals("POST /user/token Basic TU9CSUxFOllPVVJfQ0xJRU5UX1NFQ1JFVA== {\"login\":\"JDOE\",\"password\":\"pw\"}", seen.get(0));

        interactor.serverStatus();
        assertEquals(true, results.poll(10, TimeUnit.SECONDS));
        // Only the first 11 characters are compared, so the header and body of the status request
        // are not checked.
        assertEquals("GET /status", seen.get(1).substring(0, 11));

        interactor.checkFirmwareVersion();
        assertEquals(4, results.poll(10, TimeUnit.SECONDS));

        System.clearProperty("eld.server");
        // With the property gone, serverUrl returns the URL as given.
        assertEquals("https://ws.fleetlog.example/status", BaseInteractorImpl.serverUrl(HttpUrl.get("https://ws.fleetlog.example/status")).toString());
    }

    /**
     * No-op bodies for the login callbacks this test never awaits, so the anonymous listener
     * overrides only the five it queues.
     */
    private abstract static class Listener implements OnLoginFinishedListener {
        @Override public void onLoginSuccess(User user, boolean online) { }
        @Override public void onLoginError(String message) { }
        @Override public void onCreateMobileTokenSuccess(String msg) { }
        @Override public void onCreateMobileTokenError(String msg) { }
    }
}
