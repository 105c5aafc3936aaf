/*
 * Runs RestoreRecipesTask directly on the thread pool from a started main screen and reads the
 * message of the dialog it ends with. It covers an unlock that is already in place, an unreachable
 * server and no network.
 */
package app.sync;

import static app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.TestApp;
import app.recipes.RecipeUtils;
import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RestoreRecipesTaskTest {

    /** Runs a restore and returns the message of the dialog it ends with. */
    private static String restore(MainActivity main) {
        // Remembering the earlier dialog lets the wait tell the restore's own AlertDialog apart
        // from one already showing, such as the start-up rate prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        new RestoreRecipesTask(main, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void restoreEndsAlreadyActiveOrWithAnErrorOrOffline() {
        MainActivity main = TestApp.main();
        RecipeUtils.setUnlockedFlag(main, true);
        RecipeUtils.setRestoreRequested(main, true);
        // With both the unlock flag and a restore request set, the task ends straight away with
        // the already-active message.
        assertEquals("Your premium access is already active.", restore(main));

        RecipeUtils.setRestoreRequested(main, false);
        System.setProperty("recipes.server", "http://127.0.0.1:1");
        assertEquals(main.getString(R.string.recipes_download_failed_error_dialog_message), restore(main));
        // A failed restore clears the request flag.
        assertFalse(RecipeUtils.isRestoreRequested(main));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the task reports the internet message instead of the download one.
        assertEquals(main.getString(R.string.recipes_download_failed_internet_dialog_message), restore(main));
    }
}
