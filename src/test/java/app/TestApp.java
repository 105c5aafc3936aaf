package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import recipeserver.RecipeServer;
import uk.jalririo.recipeapp.activities.LoadingActivity;
import uk.jalririo.recipeapp.activities.MainActivity;

/**
 * Test support: the recipe server stand-in, and the app started as its launcher starts it.
 */
public final class TestApp {

    private static RecipeServer server;

    /** Starts the server stand-in once and points the app at it. */
    public static synchronized String server() {
        try {
            if (server == null) {
                server = RecipeServer.start(0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("recipes.server", server.baseUrl());
        return server.baseUrl();
    }

    /** Runs the main looper, and waits for background work, until done holds (at most 20 s). */
    public static boolean until(BooleanSupplier done) {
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
        until(() -> true);
    }

    /** Starts the launcher screen and returns the screen it opens once its sync has ended. */
    public static Intent launch() {
        server();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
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
