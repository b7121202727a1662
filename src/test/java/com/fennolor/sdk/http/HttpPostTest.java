/*
 * Tests the POST paths against a local AccountServer. Before each test the app's settings are
 * loaded and the server is started. The tests check that the asynchronous path reports on the main
 * thread and that a direct HttpPostClass run reports on the calling thread. A missing path and a
 * stopped server must both give the info_msg_network_exception key. The failover test walks
 * HttpConstant's url list and then the HTTP DNS host swap.
 */
package com.fennolor.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.StringUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import stubs.AccountServer;
import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTest {
    /**
     * A numeric host, so the tests reach the server without a name lookup.
     */
    private static final String SERVER = "http://127.0.0.1:" + AccountServer.PORT;
    /**
     * Sent on every post; the /d path is expected to echo it back as JSON with host localhost.
     */
    private static final Hashtable<String, String> FIELDS = StringUtil.ofTable("host", "localhost");

    private final AccountServer server = new AccountServer();

    /**
     * Records what arrived and on which thread. thread also serves as the done flag, because each
     * callback sets it after its result field.
     */
    private static final class Reply implements HttpResponseListener {
        String body;
        String error;
        Thread thread;

        @Override
        public void onResponse(String response) {
            body = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(String errorKey) {
            error = errorKey;
            thread = Thread.currentThread();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Loading the settings first also resets HttpConstant's static index and HTTP DNS state,
        // so no test inherits another test's failover position.
        HttpConstant.load(RuntimeEnvironment.getApplication().getAssets().open(HttpConstant.SETTINGS_FILE));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Reply postAsync(String url) throws InterruptedException {
        Reply reply = new Reply();
        HttpUtil.httpPostAsync(url, FIELDS, reply);
        // Waits, through AppHost.waitFor, until either callback has recorded its thread.
        AppHost.waitFor(() -> reply.thread != null);
        assertSame(Looper.getMainLooper().getThread(), reply.thread);
        return reply;
    }

    private static Reply postSync(String url) {
        Reply reply = new Reply();
        // run is called directly, so both the request and the callback happen on the test thread.
        new HttpPostClass(url, FIELDS, reply).run();
        assertSame(Thread.currentThread(), reply.thread);
        return reply;
    }

    @Test
    public void asyncPostDeliversTheBodyOnTheMainThreadOrTheErrorKey() throws Exception {
        assertEquals("localhost", new JSONObject(postAsync(SERVER + "/d").body).getString("host"));
        assertEquals("info_msg_network_exception", postAsync(SERVER + "/nowhere").error);
        // Stopping the server turns a path that worked above into a connection failure, which must
        // give the same error key.
        server.stop();
        assertEquals("info_msg_network_exception", postAsync(SERVER + "/d").error);
    }

    @Test
    public void syncPostDeliversTheBodyOnTheCallingThreadOrTheErrorKey() throws Exception {
        Reply ok = postSync(SERVER + "/d");
        assertNull(ok.error);
        assertEquals("localhost", new JSONObject(ok.body).getString("host"));
        assertEquals("info_msg_network_exception", postSync(SERVER + "/nowhere").error);
        server.stop();
        assertEquals("info_msg_network_exception", postSync(SERVER + "/d").error);
    }

    @Test
    public void failoverWalksTheUrlsThenHttpDnsReplacesTheHost() throws Exception {
        // A bare properties text replaces the asset settings and gives two urls, starting at index
        // 0.
        HttpConstant.load(new ByteArrayInputStream("svr_urls=http://a.test:1,http://b.test:2".getBytes()));
        assertTrue(HttpConstant.changeNextUrl());
        assertEquals("http://b.test:2", HttpConstant.getZlSvrUrl());
        // At the last url changeNextUrl refuses, and the index stays at 1.
        assertFalse(HttpConstant.changeNextUrl());
        assertEquals(1, HttpConstant.getZlSvrIndex());
        HttpConstant.reSetUrl();
        assertEquals("http://a.test:1", HttpConstant.getZlSvrUrl());

        HttpConstant.setHttpDnsIp("127.0.0.1");
        HttpConstant.useHttpDns = true;
        // Only the host changes: the port :1 stays, and getZlSvrHost still gives the name that
        // goes in the Host header.
        assertEquals("http://127.0.0.1:1", HttpConstant.getZlSvrUrl());
        assertEquals("a.test", HttpConstant.getZlSvrHost());
    }
}
