/*
 * Exercises RecipeUtils against the database and photos that a full launch has synced from the
 * local server. The @Before step runs TestApp.launch, so each test starts after a finished sync
 * with nothing bought. The expected counts and names depend on the server's recipe data.
 */
package app.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestApp;
import app.recipes2.DatabaseHelper;
import app.recipes2.LabelRecord;
import app.recipes2.Recipe;

@RunWith(RobolectricTestRunner.class)
public class RecipeUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void sync() {
        TestApp.launch();
    }

    /**
     * Marks an entry whose prepTime is CATEGORY with a trailing slash, so one list of names can
     * show subcategories and recipes apart.
     */
    private static List<String> names(List<?> recipes) {
        List<String> names = new ArrayList<>();
        for (Object recipe : recipes) {
            names.add(((Recipe) recipe).getName() + ("CATEGORY".equals(((Recipe) recipe).getPrepTime()) ? "/" : ""));
        }
        return names;
    }

    @Test
    public void databaseUpdateIsAskedForOnlyWhenTheLocalDataIsOlderOrUnfinished() {
        assertFalse(RecipeUtils.checkForDatabaseUpdate(app));

        // Saving version 4 with the flag false marks the sync as unfinished, which is enough to
        // ask for an update.
        RecipeUtils.saveDatabaseVersion(app, 4, false);
        assertTrue("an unfinished sync is redone", RecipeUtils.checkForDatabaseUpdate(app));

        // Lowers the version in the database's app table to 3 and saves 3 as finished, so the
        // local data looks older than the server's version 4.
        DatabaseHelper db = new DatabaseHelper(app, "database.db");
        db.initializeDatabase();
        ContentValues older = new ContentValues();
        older.put("databaseVersion", 3);
        db.getDatabase().update("app", older, null, null);
        db.close();
        RecipeUtils.saveDatabaseVersion(app, 3, true);
        assertTrue(RecipeUtils.checkForDatabaseUpdate(app));
        // After the check, getDatabaseVersion answers 4 while the local copy still holds 3, so the
        // data is not ready for version 4.
        assertEquals(4, RecipeUtils.getDatabaseVersion(app));
        assertFalse(RecipeUtils.isDatabaseReady(app, 4));

        // Nothing answers at this address; the check then reports no update instead of throwing.
        System.setProperty("recipes.server", "http://127.0.0.1:1");
        assertFalse("no server, no update", RecipeUtils.checkForDatabaseUpdate(app));
    }

    @Test
    public void runQueryFiltersAndSortsAsAsked() {
        DatabaseHelper db = new DatabaseHelper(app, "database.db");
        db.initializeDatabase();
        // Top-level categories are those with catParent 0; sorting by theOrder descending puts the
        // category with ID 4 first of the four.
        Cursor cursor = db.runQuery("categories", new String[] {"ID"}, "catParent = ?", new String[] {"0"}, null, null, "theOrder DESC");
        assertEquals(4, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals(4, cursor.getInt(0));
        cursor.close();
        db.close();
    }

    @Test
    public void categoryItemsListSubcategoriesFirstAndFavouritesByName() {
        assertEquals(List.of("Chicken Curries/", "Chicken Tikka Masala", "Lamb Rogan Josh"), names(RecipeUtils.getCategoryItems(app, 1)));
        assertTrue(RecipeUtils.getCategoryItems(app, 999999).isEmpty());

        RecipeUtils.addFavourite(app, 5);
        RecipeUtils.addFavourite(app, 1);
        assertEquals("5,1", RecipeUtils.getFavouritesString(app));
        // The favourites string keeps the order they were added (5 then 1), but the listing sorts
        // by name: Chicken Tikka Masala (1) comes before Pilau Rice (5).
        assertEquals(List.of("Chicken Tikka Masala", "Pilau Rice"), names(RecipeUtils.getCategoryItems(app, 999999)));
        RecipeUtils.removeFavourite(app, 5);
        assertEquals("1", RecipeUtils.getFavouritesString(app));
        assertFalse(RecipeUtils.isFavourite(app, 5));
    }

    @Test
    public void searchMatchesPartOfTheNameAndTakesQuotesAsText() {
        assertEquals(List.of("Lamb Rogan Josh"), names(RecipeUtils.searchRecipes(app, "rogan")));
        assertEquals(List.of("Chicken Tikka", "Chicken Tikka Masala"), names(RecipeUtils.searchRecipes(app, "Tikka")));
        // The apostrophe is matched as plain text and does not break the query; no recipe name
        // contains it.
        assertTrue(RecipeUtils.searchRecipes(app, "cook's").isEmpty());
    }

    @Test
    public void relatedRecipesAreNullWhenThereAreNone() {
        assertEquals(List.of("Chicken Tikka", "Pilau Rice"), names(RecipeUtils.getRelatedRecipes(app, 1)));
        // Recipe 1 is linked to two recipes; recipe 5 has none and gets null, not an empty list,
        // so callers must check for null.
        assertNull(RecipeUtils.getRelatedRecipes(app, 5));
    }

    @Test
    public void paidStepPhotosAreFetchedSeparatelyAndDownloadsKeepOrReplaceFiles() throws Exception {
        // fetchStepImages lists the step photos of paid recipes, which the launch sync left out;
        // downloadPhoto answers 0 for each of them.
        List<LabelRecord> paid = RecipeUtils.fetchStepImages(app);
        assertEquals(10, paid.size());
        for (LabelRecord photo : paid) {
            assertEquals(0, RecipeUtils.downloadPhoto(app, false, photo));
        }
        assertTrue(new File(app.getFilesDir(), "photos/steps/5.jpg").exists());
        assertFalse("a step without a photo downloads nothing", new File(app.getFilesDir(), "photos/steps/6.jpg").exists());

        File file = new File(app.getFilesDir(), "photos/steps/5.jpg");
        // Shrinking the file to three bytes lets the test tell from its length whether it was kept
        // or replaced.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        LabelRecord missing = new LabelRecord();
        missing.setUrl(TestApp.server() + "/photos/none.jpg");
        missing.setPath("/photos/steps/5.jpg");
        assertEquals("an existing file is kept", 0, RecipeUtils.downloadPhoto(app, false, missing));
        assertEquals(3, file.length());
        // With the replace flag set, the missing photo's download fails: the result is 1, and the
        // old file is deleted rather than kept.
        assertEquals(1, RecipeUtils.downloadPhoto(app, true, missing));
        assertFalse(file.exists());
    }
}
