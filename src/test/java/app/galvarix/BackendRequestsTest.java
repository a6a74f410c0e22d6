/*
 * Sends requests through WeexApi to the backend that StubServers starts once, then checks the
 * reply handed to the callback and, where it matters, what the backend recorded. Pages.call turns
 * each callback into a blocking Reply, so every test reads ok, code and body straight away. The
 * sign-in state in GalvaRixManager is shared by all tests in the class, and two tests change it:
 * one signs out with nulls, and one signs in with a key the backend refuses.
 */
package app.galvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.mpk.WeexApi;
import stubs.BackendServer;
import stubs.StubServers;

/** Signed requests from the app's start to the backend, and the signing rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {
    /**
     * Static, so every test reads the records of the same server; it is set before any test runs.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startServers() throws Exception {
        // StubServers.start returns the BackendServer whose stored records later assertions read.
        backend = StubServers.start();
    }

    @Test
    public void userRequestIsSignedAndItsReplyComesBack() throws Exception {
        JSONObject extra = new JSONObject();
        extra.put("from", "test");
        // The reply must carry a uniquesequence the client can compare with the backend's copy.
        Pages.Reply reply = Pages.call(cb -> WeexApi.getInstance().reportUsage("MPAAABcDemoIndexMp0001", 1, null, extra, cb));
        assertTrue(String.valueOf(reply.body), reply.ok);
        String sequence = reply.json().getString("uniquesequence");
        assertNotNull(sequence);
        // The sequence the client got must equal the first usage record stored for user 10001, so
        // the request reached the backend under that user.
        assertEquals(sequence, backend.usageRecords("10001").get(0).getString("uniquesequence"));
    }

    @Test
    public void keysAreSortedAndBlankValuesLeftOutOfTheSignature() throws Exception {
        // JSONObject(true) keeps insertion order, so the keys arrive unsorted ("offset" before
        // "limit", capitalised "Zone" last) and "location" holds only a space; the backend must
        // still accept the request and answer with an array.
        JSONObject params = new JSONObject(true);
        params.put("offset", 0);
        params.put("location", " ");
        params.put("limit", 2);
        params.put("Zone", "a");
        Pages.Reply reply = Pages.call(cb -> WeexApi.getInstance().get("/galvarix/getadslist", params, cb));
        assertTrue(String.valueOf(reply.body), reply.ok);
        assertTrue(reply.body instanceof JSONArray);
    }

    @Test
    public void touristPathsNeedNoUserWhileUserPathsDo() throws Exception {
        // Three nulls leave no user signed in: the info call must still succeed and echo the mpid,
        // while addFootprint must fail.
        GalvaRixManager.getInstance().signIn(null, null, null);
        Pages.Reply info = Pages.call(cb -> WeexApi.getInstance().getGalvarixInfo("MPAAABcDemoIndexMp0001", cb));
        assertTrue(String.valueOf(info.body), info.ok);
        assertEquals("MPAAABcDemoIndexMp0001", info.json().getString("mpid"));
        Pages.Reply footprint = Pages.call(cb -> WeexApi.getInstance().addFootprint("MPAAABcDemoIndexMp0001", 1, cb));
        assertFalse(footprint.ok);
    }

    @Test
    public void aWrongSignatureIsRejected() throws Exception {
        // The key does not match user 10001's, so the backend answers 401 and the footprint is
        // never stored: the favourites of 10001 must not gain the mpid.
        GalvaRixManager.getInstance().signIn("10001", "UNO10001", "not-the-user-key");
        Pages.Reply reply = Pages.call(cb -> WeexApi.getInstance().addFootprint("MPAAABcDemoIndexMp0001", 1, cb));
        assertFalse(reply.ok);
        assertEquals(401, reply.code);
        assertFalse(backend.favourites("10001").contains("MPAAABcDemoIndexMp0001"));
    }
}
