/*
 * Test helpers that the app tests share. server starts the local recipe server once per JVM and
 * points the app at it through the recipes.server system property. serveFeed puts a second server
 * with an edited feed in its place. until drives the main looper while background threads finish.
 * launch and main bring the app up the way a device would. The property and the server are static,
 * so whatever one test sets stays in effect for later tests until server is called again.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;

import recipeserver.RecipeServer;
import uk.jalririo.recipeapp.activities.LoadingActivity;
import uk.jalririo.recipeapp.activities.MainActivity;

/**
 * Test support: the recipe server stand-in, and the app started as its launcher starts it.
 */
public final class TestApp {

    /**
     * Shared by every test in the JVM; it is created on the first call to server and never stopped
     * here.
     */
    private static RecipeServer server;

    /** A change a test makes to the feed. */
    public interface FeedChange {
        void apply(JSONObject feed) throws Exception;
    }

    /** Starts the server stand-in once and points the app at it. */
    public static synchronized String server() {
        try {
            if (server == null) {
                server = RecipeServer.start(0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The property is set on every call, not only the first, so calling server again undoes a
        // property that serveFeed or a test changed.
        System.setProperty("recipes.server", server.baseUrl());
        return server.baseUrl();
    }

    /** Points the app at a second local server that answers every request with the stand-in's feed as changed. */
    public static void serveFeed(FeedChange change) throws Exception {
        // Reads the shared server's feed first, so a change only has to touch the part a test
        // cares about and starts from an unedited copy each time.
        URL feedUrl = new URL(server() + "/appinfo.aspx?appID=3");
        JSONObject feed = new JSONObject(new String(feedUrl.openStream().readAllBytes(), StandardCharsets.UTF_8));
        change.apply(feed);
        byte[] body = feed.toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; this server is never stopped, so it lives until
        // the JVM ends.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("recipes.server", "http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** Runs the main looper, and waits for background work, until done holds (at most 20 s). */
    public static boolean until(BooleanSupplier done) {
        // done is checked after each idle, with a 10 ms sleep between rounds so other threads can
        // post their results to the main looper; when the 20 s run out the method returns false
        // rather than throwing.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Clicks a view once the screens' 500 ms tap guard has passed, then lets the app settle. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        // A condition that is always true idles the looper once and returns at once.
        until(() -> true);
    }

    /** With nothing bought, starts the launcher screen and returns the screen it opens once its sync has ended. */
    public static Intent launch() {
        server();
        BillingClient.clearPurchasesForTest();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        assertTrue(until(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Syncs from the server stand-in and opens the main screen, as the loading screen does. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        until(() -> true);
        return main;
    }
}
