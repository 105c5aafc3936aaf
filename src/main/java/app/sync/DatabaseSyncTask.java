/*
 * Runs a database sync for the loading screen as an AsyncTask. The background step
 * (doInBackground, which calls syncDatabase) looks at the local category table, the network and
 * the server version. It then either returns 1 to open the app as it is, or wipes local files and
 * the database, loads the JSON feed, inserts its sections, downloads every image while publishing
 * NumberTriple progress, and returns 2. The UI-thread callbacks updateProgressMessage and
 * finishSync use the activity field set when background work starts. finishSync turns the result
 * code into either a launch of MainActivity or an update-status display.
 */
package app.sync;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.recipes.RecipeUtils;
import app.recipes2.DatabaseHelper;
import app.recipes2.LabelRecord;
import app.recipes2.Logger;
import app.recipes2.NumberTriple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.LoadingActivity;
import uk.jalririo.recipeapp.activities.MainActivity;

/**
 * The AsyncTask to download files.
 */
public class DatabaseSyncTask extends AsyncTask<LoadingActivity, NumberTriple, Integer> {

    /**
     * Set at the start of syncDatabase and read later by the UI-thread callbacks, so those
     * callbacks depend on the background step having run first.
     */
    private LoadingActivity activity;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Result codes: 1 start the app, 2 database updated, 101 no local database, 111 download error.
     */
    protected Integer syncDatabase(LoadingActivity... activities) {
        // Only the first argument is used; an empty array throws ArrayIndexOutOfBoundsException
        // here.
        activity = activities[0]; // get this for reference to activity variables.

        // Views may only be changed on the UI thread, so the orientation lock and status display
        // are posted there from the background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecipeUtils.lockOrientation(activity, true); // lock orientation
                activity.showUpdateStatus(activity, true, true);
            }
        });

        DatabaseHelper dbh = new DatabaseHelper(activity, "database.db");
        dbh.initializeDatabase();

        // Checks to see if any sub categories are defined ...
        String sql = "SELECT * FROM categories WHERE ID = 999999999 ORDER BY theOrder";
        // The result of this query is closed in the next block without being read; if that block
        // fails, this cursor is the one counted below.
        Cursor c = dbh.runRawQuery(sql);

        try {
            sql = "SELECT * FROM categories WHERE catParent = 0 ORDER BY theOrder";
            Cursor first = c;
            c = dbh.runRawQuery(sql);
            // The first cursor is closed only after the second query succeeds, so c always refers
            // to an open cursor when it is counted.
            first.close();
        } catch (Exception e) {
            Logger.log("Exception: " + e.getMessage());
        }

        Logger.log("Checksub count: " + c.getCount());
        // true when at least one category has catParent 0; an empty table forces the update path
        // even when the server reports nothing new.
        boolean checksub = (c.getCount() != 0); // if > 0 then subcategories are defined ...
        c.close();

        RecipeUtils.setRecAppVerId(activity);

        // Check for connection status ...
        if (!RecipeUtils.isNetworkAvailable(activity)) {
            // Offline with no usable local database gives 101; offline with one gives 1, and the
            // server is never contacted.
            if (!RecipeUtils.isDatabaseReady(activity, RecipeUtils.getDatabaseVersion(activity))) { // no usable local database, so stop.
                return 101;
            } else {
                // we have a local database, so allow the app to run with it.
                RecipeUtils.setUserLogViewed(activity, true);
                return 1;
            }
        }

        // Skips the download only when the server reports no update and the local table has
        // top-level categories; if either check fails, the database is rebuilt.
        if (!RecipeUtils.checkForDatabaseUpdate(activity) && checksub) { // If the server shows no update is needed and there are subcategories in the database OK, goto the app.
            Logger.log("NO DATABASE UPDATE FOUND... MOVING TO APP");

            RecipeUtils.setUserLogViewed(activity, true);
            return 1; // continue on to the app ...
        } else {
            // Calls checkForDatabaseUpdate a second time just for the log, so the logged value
            // comes from a new check.
            Logger.log("Newer version? " + RecipeUtils.checkForDatabaseUpdate(activity));
            Logger.log("Sub cats defined? " + checksub);
            Logger.log("UPDATE FOUND... MOVING TO UPDATE DATABASE");

            RecipeUtils.setUserLogViewed(activity, false);

            // delete the files in the app's files directory
            RecipeUtils.deleteRecursively(activity.getFilesDir());

            // The version is saved with false before anything is wiped and with true only after
            // every download succeeds, so a run that returns 111 partway leaves the false mark.
            RecipeUtils.saveDatabaseVersion(activity, RecipeUtils.getDatabaseVersion(activity), false);

            DatabaseHelper databaseHelper = new DatabaseHelper(activity, "database.db");
            databaseHelper.initializeDatabase();
            // A second helper opens the database so it can delete it; the first helper is never
            // closed.
            databaseHelper.deleteDatabase(); // delete old db

            // Get the JSON feed the app uses to load in the files, images and data.
            String urlString = System.getProperty("recipes.server", "https://recipes.example") + "/appinfo.aspx?appID=3";

            // When the connection fails, this stream yields no bytes, so the text read below is
            // empty and new JSONObject("") throws, which turns a failed download into result 111.
            InputStream inputStream = new InputStream() { // empty stream used when the download fails
                @Override
                public int read() {
                    return -1;
                }
            };
            try {
                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                // The 1000 ms limit covers only connecting; reads have no timeout set here.
                urlConnection.setConnectTimeout(1000);
                inputStream = urlConnection.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Holds a value so that json is always assigned before the insert steps, even if the
            // read block is skipped.
            JSONObject json = new JSONObject(); // initialise with empty json to ensure not null

            if (inputStream != null) {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                    bufferedReader.close();

                    String jsonString = sb.toString();
                    json = new JSONObject(jsonString);

                } catch (Exception e) { // Catch the download exception
                    e.printStackTrace();
                    // Any read or JSON parse error stops the sync with 111 before anything is
                    // inserted.
                    return 111;
                }
            }

            // Code 10 displays the syncing-data message; the other two numbers are not used for
            // this code.
            publishProgress(NumberTriple.of(10, 0, 0)); // publish progress

            // 1. Insert app info
            if (RecipeUtils.insertAppInfoFromJson(activity, json) != 0) {
                return 111;
            }

            // 2. Insert about
            if (RecipeUtils.insertAboutFromJson(activity, json) != 0) {
                return 111;
            }

            // 3. Insert Recipe/Category Relations
            if (RecipeUtils.insertRelationsFromJson(activity, json) != 0) {
                return 111;
            }

            // Each of these lists names the images to download for its section; a null list means
            // that section failed.
            List<LabelRecord> categories = RecipeUtils.insertCategoriesFromJson(activity, json);
            List<LabelRecord> recipes = RecipeUtils.insertRecipesFromJson(activity, json);
            List<LabelRecord> imagesSteps = RecipeUtils.insertStepsFromJson(activity, json);

            // All three inserts run before this check, so a failure in the first is reported only
            // after the others have run.
            if (recipes == null || imagesSteps == null || categories == null) {
                return 111;
            }

            // The flag is read before the downloads and reused after them, so the restore request
            // matches the images that were queued.
            boolean isBoinStored = RecipeUtils.isBoinFlagSet(activity);
            if (isBoinStored) {
                List<LabelRecord> boinImages = RecipeUtils.fetchStepImages(activity);
                if (boinImages != null) {
                    // Stored step images are queued after the feed's own step images and counted
                    // in the same total.
                    imagesSteps.addAll(boinImages); // add boin images to images to download
                }
            }

            // Download recipe images.
            int totalItems = categories.size() + recipes.size() + imagesSteps.size();
            Logger.log("CATEGORIES TO DOWNLOAD: " + categories.size());
            Logger.log("RECIPES TO DOWNLOAD: " + recipes.size());
            Logger.log("STEP BY STEP IMAGES TO DOWNLOAD: " + imagesSteps.size());
            Logger.log("TOTAL FILES TO DOWNLOAD: " + totalItems);

            // m counts finished downloads across all three lists, so progress rises steadily. For
            // example, with 2 categories, 3 recipes and 5 steps, the total is 10, and the first
            // recipe publishes (40, 3, 10).
            int m = 0;
            for (LabelRecord item : categories) {
                if (RecipeUtils.downloadPhoto(activity, false, item) != 0) {
                    // The first failed image ends the whole sync with 111; images already saved
                    // are left in place.
                    return 111;
                }
                m++;
                publishProgress(NumberTriple.of(30, m, totalItems)); // Publish progress
            }

            for (LabelRecord item : recipes) {
                if (RecipeUtils.downloadPhoto(activity, false, item) != 0) {
                    return 111;
                }
                m++;
                publishProgress(NumberTriple.of(40, m, totalItems)); // Publish progress
            }

            for (LabelRecord item : imagesSteps) {
                if (RecipeUtils.downloadPhoto(activity, false, item) != 0) {
                    return 111;
                }
                m++;
                publishProgress(NumberTriple.of(50, m, totalItems)); // Publish progress
            }

            // Published even when the total is 0, because code 60 does not divide by the total.
            publishProgress(NumberTriple.of(60, m, totalItems)); // DONE!

            if (isBoinStored) {
                // Set only after every image download has succeeded.
                RecipeUtils.setRestoreRequested(activity, true);
            }

            RecipeUtils.saveDatabaseVersion(activity, RecipeUtils.getDatabaseVersion(activity), true); // save version

            // 2 tells finishSync to open the app, the same as 1.
            return 2;
        }
    }

    /**
     * Runs on the UI thread after the background step. It gets the activity from the field set
     * there.
     */
    protected void finishSync(Integer result) {
        super.onPostExecute(result);

        // The intent is built before the switch, but it is used only when the app is opened.
        Intent intent = new Intent(activity, MainActivity.class);

        // switch for the result returned ...
        switch (result) {
            // 101 (no local database, no network) calls showUpdateStatus with false, false and
            // leaves the orientation locked.
            case 101:
                activity.showUpdateStatus(activity, false, false);
                break;
            case 2:
            // Both the normal start and a completed update unlock the orientation, open
            // MainActivity and close the loading activity so back does not return to it.
            case 1:
                RecipeUtils.lockOrientation(activity, false); // remove the orientation lock to allow any orientation to be used ...
                activity.startActivity(intent);
                activity.finish();
                break;
            case 111:
                // 111 calls showUpdateStatus with true, false; the loading activity stays open.
                activity.showUpdateStatus(activity, true, false);
                break;
            // Handled the same way as 1 and 2.
            case 222:
                RecipeUtils.lockOrientation(activity, false); // remove the orientation lock to allow any orientation to be used ...
                activity.startActivity(intent);
                activity.finish();
                break;
            // Any other code leaves the screen unchanged.
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread for each publishProgress call and writes a status line chosen by the
     * progress code.
     */
    protected void updateProgressMessage(NumberTriple... progress) {
        super.onProgressUpdate(progress);
        // The views are looked up once and then cached in fields; findViewById can still return
        // null, which is checked before use.
        if (progressBar == null) {
            progressBar = activity.findViewById(R.id.loadingProgressBar);
        }

        if (statusText == null) {
            statusText = activity.findViewById(R.id.loadingActivityTextView);
        }

        // status text shows action and downloads remaining
        String status = "";

        // Only the first NumberTriple is read. An unmatched code, including 20 since this class
        // never publishes it, leaves the status empty.
        switch (progress[0].getCode()) {
            case 10: // Syncing data
                status = activity.getString(R.string.downloading_syncing_data) + "\n\n";
                break;
            case 20: // Downloading data
                status = activity.getString(R.string.downloading_downloading_data) + "\n\n";
                break;
            case 30: // Downloading images
                double i = progress[0].getCount();
                // Multiplying as a double and then truncating keeps fractions. For example, 7 of 9
                // gives 77.77 and shows 77%. The final image shows 100%.
                int percent = (int) (i * 100.0 / progress[0].getTotal());
                status = activity.getString(R.string.downloading_downloading_images)
                        + " " + percent + "%";
                break;

            case 40: // Downloading images
                i = progress[0].getCount();
                percent = (int) (i * 100.0 / progress[0].getTotal());
                status = activity.getString(R.string.downloading_downloading_images)
                        + " " + percent + "%";
                break;
            case 50: //Downloading images
                i = progress[0].getCount();
                percent = (int) (i * 100.0 / progress[0].getTotal());
                status = activity.getString(R.string.downloading_downloading_images)
                        + " " + percent + "%";
                break;
            case 60: // Finishing off
                status = activity.getString(R.string.downloading_finishing_off) + "\n\n";
                break;
        }

        // An empty status still replaces the previous text.
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    @Override
    protected Integer doInBackground(LoadingActivity... activities) {
        return syncDatabase(activities);
    }

    @Override
    protected void onPostExecute(Integer result) {
        finishSync(result);
    }

    @Override
    protected void onProgressUpdate(NumberTriple... values) {
        updateProgressMessage(values);
    }
}
