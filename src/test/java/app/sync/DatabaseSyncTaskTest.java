/*
 * Drives the loading screen's sync from end to end. A first launch downloads every table and the
 * free photos, and a later launch reuses that data. A failure leaves the screen on a message, with
 * its progress bar gone and no next screen. Offline starts and broken feeds are set up through
 * Robolectric's connectivity shadow and TestApp.serveFeed.
 */
package app.sync;

import static app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestApp;
import app.recipes.RecipeUtils;
import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.LoadingActivity;
import uk.jalririo.recipeapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTaskTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the loading screen and waits until it shows the given message. */
    private void failWith(int message) {
        // A new LoadingActivity on each call, so its sync runs again under whatever network and
        // server the test has just set.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TextView text = loading.findViewById(R.id.loadingActivityTextView);
        assertTrue(until(() -> app.getString(message).contentEquals(text.getText())));
        assertEquals(View.GONE, loading.findViewById(R.id.loadingProgressBar).getVisibility());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void firstStartSyncsEverythingAndASecondStartDoesNotDownloadAgain() {
        assertEquals(MainActivity.class.getName(), TestApp.launch().getComponent().getClassName());
        assertEquals(5, RecipeUtils.getCategories(app, 999999).size());
        assertEquals(6, RecipeUtils.getAllRecipes(app).size());
        assertEquals(4, RecipeUtils.getStepsForRecipe(app, 1).size());
        assertEquals(3, RecipeUtils.getAboutList(app).size());
        assertEquals("Curry Guy", RecipeUtils.getAppInfo(app).getAppName());
        assertTrue(RecipeUtils.isDatabaseReady(app, 4));
        File photo = new File(app.getFilesDir(), "photos/recipes/1.jpg");
        assertTrue(photo.exists());
        assertTrue(new File(app.getFilesDir(), "photos/categories/5.jpg").exists());
        assertTrue(new File(app.getFilesDir(), "photos/steps/1.jpg").exists());
        assertFalse("paid recipes' step photos wait for an unlock", new File(app.getFilesDir(), "photos/steps/5.jpg").exists());

        // Deleting a synced photo and launching again shows that a finished sync at the same
        // version skips downloads: the photo stays missing.
        assertTrue(photo.delete());
        assertEquals(MainActivity.class.getName(), TestApp.launch().getComponent().getClassName());
        assertFalse(photo.exists());
    }

    @Test
    public void offlineTheAppOpensOnlyOnAFinishedSync() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The online network info is kept so it can be put back; null makes the app see no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        failWith(R.string.internet_disconnected);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // One launch while online finishes a sync; offline, the app then still opens, since
        // nothing needs downloading.
        TestApp.launch();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), TestApp.launch().getComponent().getClassName());
        // Marking the sync unfinished means the next offline start needs the network, so it stops
        // on the disconnected message.
        RecipeUtils.saveDatabaseVersion(app, 4, false);
        failWith(R.string.internet_disconnected);
    }

    @Test
    public void aFeedWithoutATableOrAPhotoStopsTheSyncUnfinished() throws Exception {
        // serveFeed edits a fresh copy of the full feed each time, so the second change does not
        // carry the first.
        TestApp.serveFeed(feed -> feed.remove("categories"));
        failWith(R.string.download_database_failed);
        assertFalse(RecipeUtils.isDatabaseReady(app, 4));

        // Only the first recipe's photo points at a missing file, which is enough to stop the sync
        // unfinished.
        TestApp.serveFeed(feed -> feed.getJSONArray("recipes").getJSONObject(0).put("recipeImageUrl", TestApp.server() + "/photos/none.jpg"));
        failWith(R.string.download_database_failed);
        assertFalse(RecipeUtils.isDatabaseReady(app, 4));
        // Category photos downloaded before the failure stay on disk; an unfinished sync does not
        // remove them.
        assertTrue(new File(app.getFilesDir(), "photos/categories/1.jpg").exists());
    }

    @Test
    public void unreachableServerEndsInTheDownloadFailedMessage() {
        // Nothing answers at this address, so the sync ends as a download failure rather than as
        // no connection.
        System.setProperty("recipes.server", "http://127.0.0.1:1");
        failWith(R.string.download_database_failed);
    }
}
