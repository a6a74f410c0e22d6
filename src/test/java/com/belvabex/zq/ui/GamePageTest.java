/*
 * Opens the mini program MPAAABcDemoGameMp0001 through GalvaRixManager and waits until its
 * WXGameActivity holds a WebView. The tests then call that WebView's client directly. Requests
 * under HOST must return the files kept under stubs/data/mp/<GAME>, and other requests must return
 * null. The script bridge registered as "galvarix" must finish the activity. Every test goes
 * through openGame, which relies on startServers having run once for the class.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.weex.adapter.IWXWebViewAdapter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.galvarix.GalvaRixManager;
import app.galvarix.Pages;
import stubs.StubServers;

/** The game mini program, opened as the index page opens it, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest {
    /**
     * The mini program id given to openMpAfterFetch; it also names the folder under stubs/data/mp
     * that source reads the expected files from.
     */
    private static final String GAME = "MPAAABcDemoGameMp0001";
    private static final String HOST = "https://game.host.example/";

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Depth-first search for a WebView: the view itself, else each child in index order,
     * recursively. It returns null for a leaf that is not a WebView or a group holding none, so
     * openGame can poll it until the page has built its WebView.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the game the way the index page does and returns the activity only once it holds a
     * WebView. Both steps are polled through Pages.waitFor so the test never reads an activity or
     * view that does not exist yet.
     */
    static WXGameActivity openGame() {
        Activity caller = Pages.caller();
        GalvaRixManager.getInstance().openMpAfterFetch(caller, GAME, null, null);
        // peekNextStartedActivity leaves the started intent queued, so the next line can still
        // build the activity from it.
        Pages.waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        WXGameActivity game = Pages.started(caller, WXGameActivity.class);
        Pages.waitFor(() -> webView(game.weexView) != null);
        return game;
    }

    /**
     * Reads the whole response body and decodes it as UTF-8 for comparison with source. A null
     * response would fail here, which is why the unanswered requests below are checked with
     * assertNull instead.
     */
    static String text(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Expected content: the file as stored under stubs/data/mp/<GAME>, resolved against the
     * directory the tests run in.
     */
    static String source(String name) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/data/mp/" + GAME, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aGameServesItsPageAndDecryptedScriptToItsWebViewAndClosesFromItsScript() throws Exception {
        WXGameActivity game = openGame();
        WebView web = webView(game.weexView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling shouldInterceptRequest directly checks what the client answers for each path
        // without the page loading anything.
        assertEquals(source("index.html"), text(client.shouldInterceptRequest(web, HOST + "index.html")));
        assertEquals(source("index.js"), text(client.shouldInterceptRequest(web, HOST + "index.js")));

        ((IWXWebViewAdapter) shadowOf(web).getJavascriptInterface("galvarix")).finish();
        // finish() on the "galvarix" bridge object, as a page script would call it, must close the
        // game activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void requestsOffTheGameHostOrOutsideThePackageOrOfMissingFilesAreNotAnswered() throws Exception {
        WXGameActivity game = openGame();
        WebView web = webView(game.weexView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The file sits in the parent of the folder named by baseUrl, beside the game's package.
        // The ../ request below therefore names a file that exists, and its null answer shows the
        // client keeps paths inside the package.
        File outside = new File(new File(game.params.getString("baseUrl")).getParentFile(), "outside.html");
        Files.write(outside.toPath(), "<p>not the game's</p>".getBytes(StandardCharsets.UTF_8));
        assertNull(client.shouldInterceptRequest(web, HOST + "../outside.html"));
        // Another host asking for a file name the package does have still gets null.
        assertNull(client.shouldInterceptRequest(web, "https://other.example/index.html"));
        // Missing files of either kind get null rather than an empty or error response.
        assertNull(client.shouldInterceptRequest(web, HOST + "missing.js"));
        assertNull(client.shouldInterceptRequest(web, HOST + "missing.html"));
    }
}
