/*
 * Copies the saved folder into the app's data directory before the start and copies it back
 * afterwards, so preferences, the database and photos carry over between runs. The test prints
 * either the loading screen's message, if no next screen opens within 60 s, or the main screen's
 * tab titles and top-level category names.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.recipes2.Category;
import recipeserver.RecipeServer;
import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.LoadingActivity;
import uk.jalririo.recipeapp.activities.MainActivity;

/**
 * The start command's host: Robolectric stands in for the device. It starts the recipe server
 * stand-in, points the app at it, keeps the app's data in target/app-data between starts (as a
 * device keeps it between launches), launches LoadingActivity, waits for it to open MainActivity
 * and prints what the main screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        RecipeServer server = RecipeServer.start(0);
        System.setProperty("recipes.server", server.baseUrl());
        // The app.data system property can choose another folder; a missing folder means a first
        // start, since copy then does nothing.
        Path saved = new File(System.getProperty("app.data", "target/app-data")).toPath();
        Path data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toPath();
        copy(saved, data);

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = null;
        // Sleeping before each idle gives the background sync time to post to the main looper; the
        // loop ends once an intent appears or 60 s pass.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("Loading screen: " + ((TextView) loading.findViewById(R.id.loadingActivityTextView)).getText());
        } else {
            // MainActivity is started with the exact intent the loading screen sent, so any extras
            // it passed arrive.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TabLayout tabs = main.findViewById(R.id.tabs);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(i > 0 ? " | " : "").append(tabs.getTabAt(i).getText());
            }
            System.out.println("Main screen tabs: " + titles);
            GridView grid = main.findViewById(R.id.categoriesGridview);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                System.out.println("  category: " + ((Category) grid.getAdapter().getItem(i)).getName());
            }
        }
        // Flushes pending SharedPreferences writes before the copy back, so values saved with
        // apply reach disk and survive to the next start; reflection reaches the hidden QueuedWork
        // class.
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        copy(data, saved);
        server.stop();
    }

    /**
     * Does nothing when the source is not a folder. Files.walk yields each folder before its
     * contents, so a folder is created before its files are copied; existing files are replaced,
     * and files only in the target are left alone.
     */
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path source : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
