/*
 * Static helpers for a recipe app. They read and fill a local SQLite database through
 * DatabaseHelper, keep user state in one SharedPreferences file, and talk to a remote server. The
 * insert…FromJson methods copy arrays from a downloaded JSON object into tables and return
 * LabelRecord photo jobs, which downloadPhoto later saves under the app files directory. Each
 * query method opens a fresh DatabaseHelper, calls initializeDatabase, reads cursor columns by
 * position, and closes both the cursor and the helper before returning, so the column order of
 * every table is part of the contract. Favourites are kept as a comma-separated id string that the
 * preference helpers parse and the favourites SQL query embeds. A version number plus a completion
 * flag in preferences track whether the downloaded content is current.
 */
package app.recipes;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.jalririo.curryguy.R;

import app.recipes2.AboutItem;
import app.recipes2.Category;
import app.recipes2.CategoryLink;
import app.recipes2.DatabaseHelper;
import app.recipes2.LabelRecord;
import app.recipes2.Logger;
import app.recipes2.Recipe;
import app.recipes2.RecipeStep;
import app.recipes2.RelatedRecipe;
import app.recipes2.TextRecord;

/**
 * Declared abstract and holding only static members, so it is used through the class name and
 * cannot be instantiated directly.
 */
public abstract class RecipeUtils {



	/**
	 * First segment of every photo path built here, e.g. /photos/recipes/12.jpg; downloadPhoto
	 * resolves these paths under getFilesDir().
	 */
	private static final String ASSETS_PHOTOS_FOLDER = "photos";
	/**
	 * File name given to every DatabaseHelper created in this class; all queries and inserts go to
	 * this one database.
	 */
	private static final String LOCAL_DATABASE = "database.db";
	/**
	 * Table names. Every one of them is also the key of the JSON array that an insert method
	 * reads, and categories, recipes and steps also form path segments of photo paths, so renaming
	 * one changes all of those uses.
	 */
	private static final String DATABASE_TABLE_APP = "app";
	private static final String DATABASE_TABLE_ABOUT = "about";
	private static final String DATABASE_TABLE_RECIPES = "recipes";
	private static final String DATABASE_TABLE_CATEGORIES = "categories";
	private static final String DATABASE_TABLE_STEPS = "steps";
	private static final String DATABASE_TABLE_RELCATEGORYRECIPES = "relCategoryRecipes";
	private static final String DATABASE_TABLE_RELRECIPESRELATEDRECIPES = "relRecipesRelatedRecipes";
	/**
	 * Type tags put on LabelRecord photo jobs; downloadPhoto only writes them to the log.
	 */
	private static final String CATEGORY_TYPE = "category";
	private static final String RECIPE_TYPE = "recipe";
	private static final String STEP_TYPE = "step";
	/**
	 * Preference keys in the USERPREFS file; DATABASE_VERSION_KEY is written both by
	 * saveDatabaseVersion and by saveDatabaseVersionAndPurchase.
	 */
	private static final String DATABASE_VERSION_KEY = "databaseVersion";
	private static final String DATABASE_COMPLETE_KEY = "databaseComplete";
	private static final String USER_LOG_VIEWED_KEY = "uLogViewed";
	private static final String FAVS_KEY = "favs";
	/**
	 * Sent as the appID query parameter to the server, and compared case-insensitively with the
	 * appID field of the version response.
	 */
	private static final String SBS_APP_ID = "3";
	private static final String ALREADY_RATED_KEY = "alreadyRated";
	/**
	 * Holds milliseconds since the epoch; when it is absent, getFirstInstallDate falls back to the
	 * package's first install time.
	 */
	private static final String FIRST_INSTALL_KEY = "dateFirstInstalled";
	private static final String DONT_WANT_TO_RATE_KEY = "dontWantToRate";
	/**
	 * The single preferences file that every preference helper here opens, always in mode 0
	 * (private).
	 */
	private static final String USERPREFS = "userprefs";






	/**
	 * Re-exports IdHelper's values under the same names so that callers can reach them through
	 * this class.
	 */
	public static final int idA = IdHelper.idA;
			public static final int idB = IdHelper.idB;
			public static final int idC = IdHelper.idC;
			public static final int idD = IdHelper.idD;
			public static final int idE = IdHelper.idE;
			public static final int idF = IdHelper.idF;
			public static final int idG = IdHelper.idG;
			public static final int idH = IdHelper.idH;
			public static final int idI = IdHelper.idI;
			public static final int idJ = IdHelper.idJ;
			public static final int idK = IdHelper.idK;
			public static final int idL = IdHelper.idL;
			public static final int idM = IdHelper.idM;
			public static final int idN = IdHelper.idN;
			public static final int idO = IdHelper.idO;
			public static final int idP = IdHelper.idP;
			public static final int idQ = IdHelper.idQ;
			public static final int idR = IdHelper.idR;
			public static final int idS = IdHelper.idS;
			public static final int idT = IdHelper.idT;
			public static final int idU = IdHelper.idU;
			public static final int idV = IdHelper.idV;
			public static final int idW = IdHelper.idW;
			public static final int idX = IdHelper.idX;
			public static final int idY = IdHelper.idY;
			public static final int idZ = IdHelper.idZ;
			public static final int themeColor = IdHelper.themeColor;
			public static final int accentColor = IdHelper.accentColor;
			public static final int primaryColor = IdHelper.primaryColor;
			public static final int progressColor = IdHelper.progressColor;
			public static final int oddStepColor = IdHelper.oddStepColor;
			public static final int evenStepColor = IdHelper.evenStepColor;
			public static final int oddTextColor = IdHelper.oddTextColor;
			public static final int evenTextColor = IdHelper.evenTextColor;







	/**
	 * Builds the list for one screen. For 999999 it holds the favourited recipes sorted by name.
	 * For any other id it holds the child categories of categoryID, wrapped as Recipe entries,
	 * followed by the recipes linked to that category, each group in theOrder. Returns an empty
	 * list, never null, when nothing matches.
	 */
	public static List getCategoryItems(Context c, int categoryID) {

		List categories = new ArrayList();

		// 999999 stands for the favourites list
		if (categoryID==999999){

		// With no stored favourites, the query is skipped and the empty list is returned.
		if (!getFavourites(c).isEmpty()){

		DatabaseHelper db = new DatabaseHelper(c , LOCAL_DATABASE );
		db.initializeDatabase();

		// The stored id string goes into the SQL as it is, e.g. "4,17" gives ID IN (4,17).
		Cursor cursor = db.runRawQuery("SELECT recipes.ID, " +
		"recipeName, recipeDesc, recipeType, cuisine, prepTime, " +
		"cookTime, totalTime, serves, ingredients, isFree from " +
		"recipes "+
		"WHERE " +
		"ID IN ("+getFavouritesString(c)+") ORDER BY recipeName ASC");

		if (cursor.moveToFirst()) {

		do {

		Recipe recipe = new Recipe();
		recipe.setId( Integer.parseInt(cursor.getString(0)) );
		recipe.setName( cursor.getString(1) );
		recipe.setDescription(cursor.getString(2));
		recipe.setType(cursor.getString(3));
		recipe.setCuisine(cursor.getString(4));
		recipe.setPrepTime(cursor.getString(5));
		recipe.setCookTime(cursor.getString(6));
		recipe.setTotalTime(cursor.getString(7));
		recipe.setServes(cursor.getString(8));
		recipe.setIngredients(cursor.getString(9));
		// isFree is parsed only when the column is non-null; otherwise the Recipe keeps whatever
		// default its own class gives it.
		if (cursor.getString(10)!=null){
		recipe.setFree(Integer.parseInt(cursor.getString(10)));
		}

		categories.add(recipe);

		} while (cursor.moveToNext());

		}

		cursor.close();

		db.close();

		}

		}else{

	DatabaseHelper db = new DatabaseHelper(c , LOCAL_DATABASE );
	db.initializeDatabase();

	Cursor cursor = db.runRawQuery("SELECT categories.ID, " +
	"catName, catDesc, theOrder, catParent from " +
	"categories "+
	"WHERE " +
	"catParent = "+categoryID+" ORDER BY theOrder");

	if (cursor.moveToFirst()) {

	do {

	// Column 4 is catParent, which the WHERE clause already limits to categoryID.
	if (cursor.getInt(4)==categoryID){

	// A subcategory is carried as a Recipe so that one list can hold both kinds; the string
	// "CATEGORY" in prepTime marks it, and type and cuisine hold theOrder and catParent.
	Recipe subCategory = new Recipe();
	subCategory.setId( Integer.parseInt(cursor.getString(0)) );
	subCategory.setName( cursor.getString(1) );
	subCategory.setDescription(cursor.getString(2));
	subCategory.setType(cursor.getString(3));
	subCategory.setCuisine(cursor.getString(4));
	subCategory.setPrepTime("CATEGORY");
	subCategory.setCookTime("");
	subCategory.setTotalTime("");
	subCategory.setServes("");
	subCategory.setIngredients("");

	Logger.log("Sub cat found: "+cursor.getString(1));

	categories.add(subCategory);

	}

	} while (cursor.moveToNext());

	}

	cursor.close();

	// The category filter sits in the JOIN condition, so this inner join keeps only recipes that
	// have a relCategoryRecipes row for categoryID.
	Cursor cursor2 = db.runRawQuery("SELECT recipes.ID, " +
	"recipeName, recipeDesc, recipeType, cuisine, prepTime, " +
	"cookTime, totalTime, serves, ingredients, isFree, " +
	"theOrder "+
	"from recipes "+
	"JOIN " +
	"relCategoryRecipes ON recipes.ID = recipeID " +
	"AND catID = "+categoryID+" " +
	"ORDER BY theOrder");

	if (cursor2.moveToFirst()) {

	do {

	Recipe recipe = new Recipe();
	recipe.setId( Integer.parseInt(cursor2.getString(0)) );
	recipe.setName( cursor2.getString(1) );
	recipe.setDescription(cursor2.getString(2));
	recipe.setType(cursor2.getString(3));
	recipe.setCuisine(cursor2.getString(4));
	recipe.setPrepTime(cursor2.getString(5));
	recipe.setCookTime(cursor2.getString(6));

	recipe.setTotalTime(cursor2.getString(7));
	recipe.setServes(cursor2.getString(8));
	recipe.setIngredients(cursor2.getString(9));
	if (cursor2.getString(10)!=null){
		recipe.setFree(Integer.parseInt(cursor2.getString(10)));
	}

	categories.add(recipe);

	} while (cursor2.moveToNext());

	}

	cursor2.close();

	db.close();

		}
		
	Logger.log("RECIPES GRABBED FROM DATABASE: "+categories.size());

	return categories;

		}

	/**
	 * Reads the "restore" flag written by setRestoreRequested; false when it was never set.
	 */
	public static boolean isRestoreRequested(Context c){
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		return prefs.getBoolean("restore", false);
	}


	/**
	 * Version last stored by saveDatabaseVersion or saveDatabaseVersionAndPurchase; 0 when none
	 * has been stored.
	 */
	public static int getDatabaseVersion(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		return prefs.getInt(DATABASE_VERSION_KEY, 0);
	}


	/**
	 * Returns recipes whose name contains searchString, matched with SQLite LIKE and therefore
	 * ASCII case-insensitive, sorted by name. The doubled %% is literal text, not a format escape,
	 * and two % wildcards match the same as one. Any % or _ typed by the user also acts as a
	 * wildcard, and a null searchString puts the text null into the pattern.
	 */
	public static List searchRecipes(Context c, String searchString) {

		List recipes = new ArrayList();

		DatabaseHelper db = new DatabaseHelper(c , LOCAL_DATABASE );
		db.initializeDatabase();

		// quotes are doubled so the search text stays inside the SQL literal
		String escapedSearch = searchString == null ? null : searchString.replace("'", "''");

		Cursor cursor = db.runRawQuery("SELECT recipes.ID, " +
		"recipeName, recipeDesc, recipeType, cuisine, prepTime, " +
		"cookTime, totalTime, serves, ingredients, isFree from " +
		"recipes "+
		"WHERE " +
		"recipeName LIKE '%%"+escapedSearch+"%%' "+
		"AND " +
		"recipes.ID IN (SELECT recipeID FROM "+DATABASE_TABLE_RELCATEGORYRECIPES+")"+
		" ORDER BY recipeName ASC");

		if (cursor.moveToFirst()) {

		do {

		Recipe recipe = new Recipe();
		recipe.setId( Integer.parseInt(cursor.getString(0)) );
		recipe.setName( cursor.getString(1) );
		recipe.setDescription(cursor.getString(2));
		recipe.setType(cursor.getString(3));
		recipe.setCuisine(cursor.getString(4));
		recipe.setPrepTime(cursor.getString(5));
		recipe.setCookTime(cursor.getString(6));
		recipe.setTotalTime(cursor.getString(7));
		recipe.setServes(cursor.getString(8));
		recipe.setIngredients(cursor.getString(9));
		if (cursor.getString(10)!=null){
			recipe.setFree(Integer.parseInt(cursor.getString(10)));
		}

		recipes.add(recipe);

		} while (cursor.moveToNext());

		}

		cursor.close();

		db.close();
		Logger.log("RECIPES GRABBED FROM DATABASE: "+recipes.size());
		return recipes;

		}


		/**
		 * Reads every steps row by column position (0 ID, 1 text, 2 recipe id, 3 order) and
		 * returns the rows sorted by RecipeStep's natural ordering. Being private, it is called
		 * only from insertStepsFromJson, which uses it to test whether the table is empty.
		 */
		private static List loadAllSteps(Context c) {

	DatabaseHelper db = new DatabaseHelper(c , LOCAL_DATABASE );

	db.initializeDatabase();

	Cursor cursor = db.runQuery(DATABASE_TABLE_STEPS, null,  null, null,
	null, null, null);

	List steps = new ArrayList();

if (cursor.moveToFirst()) {

do {

RecipeStep recipeStep = new RecipeStep();
recipeStep.setId(cursor.getInt(0));
recipeStep.setStepText(cursor.getString(1));
recipeStep.setRecipeId(cursor.getInt(2));
recipeStep.setTheOrder(cursor.getInt(3));

steps.add(recipeStep);

} while (cursor.moveToNext());

cursor.close();

}

cursor.close();
db.close();
// Collections.sort needs RecipeStep to be Comparable; the sort order is defined in that class.
Collections.sort(steps);
Logger.log("STEPS GRABBED FROM DATABASE: "+steps.size());

return steps;

}


/**
 * Same row mapping as loadAllSteps but filtered in SQL to one recipe; an unknown id gives an empty
 * list.
 */
public static List getStepsForRecipe(Context c, int stepRecipeID) {

	DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

	db.initializeDatabase();

	Cursor cursor = db.runRawQuery("SELECT * FROM " + DATABASE_TABLE_STEPS
	+ " WHERE recipeID = " + stepRecipeID);

	List steps = new ArrayList();

	if (cursor.moveToFirst()) {

	do {

	RecipeStep recipeStep = new RecipeStep();
	recipeStep.setId(cursor.getInt(0));
	recipeStep.setStepText(cursor.getString(1));
	recipeStep.setRecipeId(cursor.getInt(2));
	recipeStep.setTheOrder(cursor.getInt(3));

	steps.add(recipeStep);

	} while (cursor.moveToNext());

	cursor.close();

	}

	cursor.close();

	db.close();

	Collections.sort(steps);

	Logger.log("STEPS GRABBED FROM DATABASE: " + steps.size());

	return steps;
	}


	/**
	 * Builds the message as support_text_1, a space, the app name from the app table, then
	 * support_text_2; a built-in name is used when the stored name is null.
	 */
	public static String getSupportText(Context c) {

		TextRecord ti = getAppInfo(c);

		String supportText = "";
		String appName = ti.getAppName();

		if (appName != null) {
		supportText = supportText + c.getString(R.string.support_text_1) +
		" " + appName + c.getString(R.string.support_text_2);
		} else {
			supportText = supportText + c.getString(R.string.support_text_1) +
			" Spice Kitchen" + c.getString(R.string.support_text_2);
			}
			return supportText;
			}


			/**
			 * Decides whether content must be downloaded again by comparing the version in the
			 * local app table with what the server reports. It returns false when the connection
			 * or the JSON fails, or when an entry for SBS_APP_ID is no higher than the local
			 * version and that version is already ready. In every other case it stores the version
			 * as incomplete and returns true.
			 */
			public static boolean checkForDatabaseUpdate(Context c) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		int currentDatabaseVersion = 0;

		db.initializeDatabase();

		Cursor cursor = db.runQuery(DATABASE_TABLE_APP, null, null, null,
		null, null, null);

		if (cursor.moveToFirst()) {

		do {

		// Column 6 of each app row is parsed as the version; with several rows the last one wins,
		// and an empty table leaves 0.
		currentDatabaseVersion = Integer.parseInt(cursor.getString(6));

		Logger.log("Current database version: "+currentDatabaseVersion);

		} while (cursor.moveToNext());

		}

		InputStream jsonStream = null;
		// The server base comes from the recipes.server system property, with a built-in default
		// when the property is unset.
		String url = System.getProperty("recipes.server", "https://api.example") + "/appdatabaseversion.aspx?appID=" + SBS_APP_ID + "&sub=yes";

		try {

		URL aURL = new URL(url);

		URLConnection conn = aURL.openConnection();

		// Only the connect phase is bounded, to 1000 ms; no read timeout is set, so reading the
		// response can block.
		conn.setConnectTimeout(1000);

		jsonStream = conn.getInputStream();
		} catch (SocketTimeoutException e) {
		e.printStackTrace();
		cursor.close();
		db.close();
		return false;
		} catch (Exception e) {
		e.printStackTrace();
		cursor.close();
		db.close();
		return false;
		}

		// Stays 0 if the response holds no app entries, and 0 is then the value saved at the end.
		int newDatabaseVersion = 0;

		if (jsonStream != null) {

		try {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
		jsonStream));

		StringBuilder builder = new StringBuilder();

		String line = null;

		while ((line = reader.readLine()) != null) {

		builder.append(line + "\n");

		}

		reader.close();

		String result = builder.toString();

		JSONObject json = new JSONObject(result);

		try {

		// Expects {"app":[{"appID":…,"databaseVersion":n},…]}. Each entry overwrites
		// newDatabaseVersion, so after the loop it holds the value of the last entry, whichever
		// app that entry is for.
		JSONArray dbVersion = json.getJSONArray("app");

		for (int i = 0; i < dbVersion.length(); i++) {
		JSONObject DBVersion = dbVersion.getJSONObject(i);

		String appID = DBVersion.getString("appID");
		newDatabaseVersion = DBVersion.getInt("databaseVersion");

		Logger.log("New Database Version: "+newDatabaseVersion);

		// Example: local version 5 and a server entry for app 3 with version 5. If preferences
		// already record 5 as complete, the result is false; otherwise 5 is saved as incomplete
		// and true is returned. An entry reporting 6 does not satisfy the test, and the loop goes
		// on.
		if (appID.equalsIgnoreCase(SBS_APP_ID) && newDatabaseVersion <= currentDatabaseVersion) {

		if (isDatabaseReady(c, newDatabaseVersion)) {

		cursor.close();
		db.close();
		return false;
		}

		cursor.close();
		db.close();
		saveDatabaseVersion(c, newDatabaseVersion, false);
		return true;
		}
		}

		} catch (JSONException e) {
		e.printStackTrace();
		cursor.close();
		db.close();
		return false;
		}

		} catch (Exception e) {
		e.printStackTrace();
		cursor.close();
		db.close();
		return false;
		}

		}

		// Reached when no entry ended the loop, e.g. the server reports a higher version; the last
		// version seen is stored as incomplete and an update is signalled.
		cursor.close();
		db.close();
		saveDatabaseVersion(c, newDatabaseVersion, false);
		return true;

		}


			/**
			 * True only when the stored version equals databaseVersion and the completion flag is
			 * set; only saveDatabaseVersion(c, v, true) sets that flag to true.
			 */
			public static boolean isDatabaseReady(Context c, int databaseVersion) {

		boolean isReady;

		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);

		int dbVersion = prefs.getInt(DATABASE_VERSION_KEY, 0);
		
		Logger.log("DB prefs key: "+prefs.getInt(DATABASE_VERSION_KEY, 0));
		
		boolean dbComplete = prefs.getBoolean(DATABASE_COMPLETE_KEY, false);

		isReady = ((dbVersion == databaseVersion) && dbComplete);

		return isReady;
		}


		/**
		 * Scans the parsed favourites one by one and returns a boxed Boolean that is never null.
		 */
		public static Boolean isFavourite(Context c, int recipeID) {

		ArrayList favArrayList = getFavourites(c);

		for (int i=0; i<favArrayList.size(); i++){

		// Unboxing works because getFavourites fills the list with Integer values.
		int favouriteId = (Integer) favArrayList.get(i);

		if (favouriteId==recipeID){

		return true;

		}
		}

		return false;

		}
		
		
			/**
			 * False when there is no active network; otherwise the result is that network's
			 * isConnected.
			 */
			public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager connectivityManager = (ConnectivityManager) c
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean hasNetworkConnection = connectivityManager
		.getActiveNetworkInfo() != null
		&& connectivityManager.getActiveNetworkInfo().isConnected();

		if (hasNetworkConnection) {
		return true;
		} else {
			return false;
		}
		}

		
		
 /**
  * With lock true, freezes the activity in its current orientation: API 18 and above use
  * SCREEN_ORIENTATION_LOCKED, and older versions map the display rotation to a fixed orientation.
  * With lock false, orientation goes back to UNSPECIFIED.
  */
 public static void lockOrientation(AppCompatActivity activity, boolean lock) {
		if (isVersionAtLeast(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)) {
				if (lock) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
					return;
				}
		} else {
		 if (lock) {
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				 Display display = wm.getDefaultDisplay();
				 int rotation = display.getRotation();
					int orientation;
				// Example: ROTATION_90 gives LANDSCAPE, and ROTATION_270 falls to the default
				// branch and gives REVERSE_LANDSCAPE.
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				}
				activity.setRequestedOrientation(orientation);
								return;
			}
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	
	/**
	 * Opens this app's store listing. It prefers an activity from the com.android.vending package
	 * and otherwise falls back to the https listing. It then marks the user as already rated, even
	 * when the web fallback could not be opened.
	 */
	public static void openPlayStoreListing(Context c) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"market://details?id=" + c.getPackageName()));

		PackageManager pm = c.getPackageManager();

		boolean gotOne = false;

		// Scans the activities that handle the market: URI, aims the intent explicitly at the
		// first one from the store package, and stops.
		for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
			if (!ri.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {
				continue;
			}
			gotOne = true;
			ActivityInfo ai = ri.activityInfo;
			ComponentName comp = new ComponentName(
					ai.applicationInfo.packageName, ai.name);
			// FLAG_ACTIVITY_NEW_TASK is what allows startActivity from a Context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(comp);
			c.startActivity(intent);
			break;
		}
	
		// If starting the https fallback throws, for example because nothing can open the link,
		// the failure is only logged.
		if (!gotOne) {
			try {
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ c.getPackageName())));
			} catch (Exception e) {
				Logger.log("Couldn't find Google Play market..");
			}
		}

		setAlreadyRated(c, true);
	}


	/**
	 * Copies the "about" array into the about table only when that table is empty, so a second
	 * call adds nothing. Returns 0 on success or skip, and 1 when a key is missing or has the
	 * wrong type; rows inserted before such an error stay in the table.
	 */
	public static int insertAboutFromJson(Context c, JSONObject json) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		db.initializeDatabase();

		try {

		JSONArray aboutDB = json.getJSONArray(DATABASE_TABLE_ABOUT);

		if (getAboutList(c).size() < 1) {

		for (int i = 0; i < aboutDB.length(); i++) {

			JSONObject about = aboutDB.getJSONObject(i);

		AboutItem ai = new AboutItem();

		int aboutID = about.getInt("ID");
		String aboutTitle = about.getString("aboutTitle");
		String aboutText = about.getString("aboutText");
		int theOrder = about.getInt("theOrder");

		ai.setId(aboutID);
		ai.setAboutTitle(aboutTitle);
		ai.setAboutText(aboutText);
		ai.setTheOrder(theOrder);

		// SQLiteDatabase.insert reports failure by returning -1; that value is not checked, so the
		// method still returns 0.
		db.getDatabase().insert(DATABASE_TABLE_ABOUT, null,
		AboutItem.toContentValues(ai));

		}
		}

		} catch (JSONException e) {

		Logger.log("JSONException error: Could not get DB info for about info: " + e);
		db.close();
		return 1;

		}

		db.close();
		return 0;

		}


		/**
		 * Inserts every entry of the "app" array with no emptiness check, unlike the about,
		 * category and step imports. appID becomes the ID column, and getString stores the version
		 * as text. Returns 1 on any JSON error and 0 otherwise.
		 */
		public static int insertAppInfoFromJson(Context c, JSONObject json) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		db.initializeDatabase();

		try {

		JSONArray app = json.getJSONArray(DATABASE_TABLE_APP);

		for (int i = 0; i < app.length(); i++) {

			JSONObject appinfo = app.getJSONObject(i);

		String name = appinfo.getString("appName");
		String contactEmail = appinfo.getString("contactEmail");
		String supportEmail = appinfo.getString("supportEmail");
		String updateInfo = appinfo.getString("updateInfo");

		ContentValues values = new ContentValues();
		values.put("ID", appinfo.getString("appID"));
		values.put("appName", name);
		values.put("contactEmail", contactEmail);
		values.put("supportEmail", supportEmail);
		values.put("databaseVersion", appinfo.getString("databaseVersion"));
		values.put("updateInfo", updateInfo);

		db.getDatabase().insert(DATABASE_TABLE_APP, null, values);

		}

		} catch (JSONException e) {

		db.close();
		Logger.log("JSONException error: Could not get DB info for app info: " + e);
		return 1;

		}

		db.close();
		return 0;
		}


		/**
		 * Imports two link arrays in order: category–recipe links, then recipe–related-recipe
		 * links, with no emptiness check. A JSON error in the first array returns 1 before the
		 * second is tried, and rows already inserted stay in place.
		 */
		public static int insertRelationsFromJson(Context c, JSONObject json) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);
		db.initializeDatabase();

	try {

	JSONArray relRec = json.getJSONArray(DATABASE_TABLE_RELCATEGORYRECIPES);

	for (int i = 0; i < relRec.length(); i++) {

	JSONObject rr = relRec.getJSONObject(i);

	CategoryLink categoryLink = new CategoryLink();

	// Fields are set directly on the link object, and toContentValues turns them into the row that
	// is inserted.
	categoryLink.id = rr.getInt("ID");
	categoryLink.categoryId = rr.getInt("catID");
	categoryLink.recipeId = rr.getInt("recipeID");
	categoryLink.theOrder = rr.getInt("theOrder");

	db.getDatabase().insert(DATABASE_TABLE_RELCATEGORYRECIPES, null,
	CategoryLink.toContentValues(categoryLink));

			}

			} catch (JSONException e) {

			db.close();
			Logger.log("JSONException error: Could not get DB info for rel rec: " + e);
		return 1;

		}

		try {

		JSONArray recRec = json.getJSONArray(DATABASE_TABLE_RELRECIPESRELATEDRECIPES);

		for (int i = 0; i < recRec.length(); i++) {

		JSONObject rr = recRec.getJSONObject(i);

		RelatedRecipe relatedRecipe = new RelatedRecipe();

		relatedRecipe.id = rr.getInt("ID");
		relatedRecipe.recipeId = rr.getInt("recipeID");
		relatedRecipe.relatedRecipeId = rr.getInt("relatedRecipeID");

		db.getDatabase().insert(DATABASE_TABLE_RELRECIPESRELATEDRECIPES,
		null, RelatedRecipe.toContentValues(relatedRecipe));

		}

		} catch (JSONException e) {

		db.close();
		Logger.log("JSONException error: Could not get DB info for rec rec: " + e);
		return 1;

		}

		db.close();
		return 0;

		}


		/**
		 * Works depth-first, so a subdirectory's children are removed before the subdirectory
		 * itself, since File.delete removes only empty directories. The argument's contents are
		 * deleted, not the argument. Pass a directory: for a plain file, listFiles returns null
		 * and the loop throws.
		 */
		public static void deleteRecursively(File fileOrDirectory) {
		for (File child : fileOrDirectory.listFiles()) {
		if (child.isDirectory())
		deleteRecursively(child);
	child.delete();
	}
	}


		public static void setRecAppVerId(Context c) {
			
	SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
	Editor edit = prefs.edit();
	edit.putInt("recAppVerIdLol", 2);
	edit.apply();
	
	}

		
		/**
		 * Joins the ids with commas, e.g. [4, 17] becomes "4,17", and keeps duplicates. apply
		 * updates the in-memory preferences at once and writes to disk in the background, so a
		 * getFavourites call straight after sees the new value.
		 */
		private static void saveFavourites(Context c, ArrayList favourites) {

		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		String serialisedFavs = "";

		for (int i=0; i<favourites.size(); i++){

		if (i>0) serialisedFavs = serialisedFavs + ",";

		serialisedFavs = serialisedFavs + favourites.get(i);

		}

		Logger.log("Saved Favs: "+serialisedFavs);
		
		edit.putString(FAVS_KEY, serialisedFavs);

		edit.apply();

		}


		/**
		 * Writes under key "boin1992", the same key that isBoinFlagSet reads.
		 */
		public static void setUnlockedFlag(Context c, boolean unlockFlag) {
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		edit.putBoolean("boin1992", unlockFlag);
		edit.apply();
	}


	/**
	 * Set by openPlayStoreListing; shouldShowRateDialog returns false once this flag is set.
	 */
	private static void setAlreadyRated(Context context, boolean rated) {
		SharedPreferences prefs = context.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		edit.putBoolean(ALREADY_RATED_KEY, rated);
		edit.apply();
	}


	/**
	 * Puts the drawable on android.R.id.content, the container that holds the activity's layout.
	 */
	public static void setActivityBackground(AppCompatActivity thisActivity) {

		thisActivity.findViewById(android.R.id.content).setBackgroundResource(
		R.drawable.background);
	}


	public static void setViewBackground(View v) {
		v.setBackgroundResource(R.drawable.background);
	}


	/**
	 * Writes the version and the completion flag in one apply so they change together;
	 * checkForDatabaseUpdate stores false here, and isDatabaseReady needs true.
	 */
	public static void saveDatabaseVersion(Context c, int newDatabaseVersion,
		boolean complete) {
		
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		edit.putInt(DATABASE_VERSION_KEY, newDatabaseVersion);
		edit.putBoolean(DATABASE_COMPLETE_KEY, complete);
		edit.apply();
		}


		/**
		 * Stored as epoch milliseconds; getFirstInstallDate reads it back in place of the package
		 * install time.
		 */
		private static void saveFirstInstallDate(Context c, Date d) {

		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		edit.putLong(FIRST_INSTALL_KEY, d.getTime());
		edit.apply();

		}


		private static void setDontWantToRate(Context context, boolean rate) {
		SharedPreferences prefs = context.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		edit.putBoolean(DONT_WANT_TO_RATE_KEY, rate);
		edit.apply();
		}


		/**
		 * Works like saveDatabaseVersion, except that the boolean goes to "purchasedSBS" and the
		 * completion flag keeps its current value.
		 */
		public static void saveDatabaseVersionAndPurchase(Context c, int newDatabaseVersion, boolean complete) {
				
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		edit.putInt(DATABASE_VERSION_KEY, newDatabaseVersion);
		edit.putBoolean("purchasedSBS", complete);
		edit.apply();
	}


	public static void setRestoreRequested(Context c, boolean flag){
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		Editor edit = prefs.edit();
		edit.putBoolean("restore", flag);
		edit.apply();
	}

	
	/**
	 * Appends without checking for an existing entry, so adding the same id twice stores it twice;
	 * removeFavourite then drops every copy.
	 */
	public static void addFavourite(Context c, int recipeID) {

		ArrayList favourites = getFavourites(c);

		favourites.add(recipeID);
		
		saveFavourites(c, favourites);
		
		
	}


	public static void setUserLogViewed(Context c, boolean viewed) {

			SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
			Editor edit = prefs.edit();
			edit.putBoolean(USER_LOG_VIEWED_KEY, viewed);
			edit.apply();
			}


		    /**
		     * Release strings 1.0, 1.1 and 1.5 are mapped by hand to API levels 1, 2 and 3, since
		     * SDK_INT does not exist before level 4; otherwise SDK_INT decides. Example: asking
		     * for JELLY_BEAN_MR2 (18) with SDK_INT 17 gives false.
		     */
		    private static boolean isVersionAtLeast(int versionCode) {
		        String version = android.os.Build.VERSION.RELEASE;
		        boolean isVersion = false;
		        if (version.startsWith("1.0")) {
		            isVersion = (versionCode == 1);
		        } else if (version.startsWith("1.1")) {
		            isVersion = (versionCode <= 2);
		        } else if (version.startsWith("1.5")) {
		            isVersion = (versionCode <= 3);
		        } else if (android.os.Build.VERSION.SDK_INT >= versionCode)
		        {
		            isVersion = true;
		        }
		        return (isVersion);
		    }
			
			
		/**
		 * Shows the rate prompt only when the user has neither rated nor declined, and more than
		 * seven days have passed since the first install date or the last "later". Yes opens the
		 * store listing, which marks the app rated; No sets the declined flag; Later stores the
		 * current moment as the new base date.
		 */
		public static void showRateDialogIfDue(final Context context) {
			
	if (shouldShowRateDialog(context)) {
	
	// Captured once and final so that the Later button stores the same moment that was used in the
	// comparison.
	final Date datePickedToCompareAgainst = new Date(System.currentTimeMillis());
	
	Calendar cal = Calendar.getInstance();
	// If getFirstInstallDate returns 0 because the package lookup failed, the base is the epoch
	// and the dialog is due at once.
	cal.setTime( new Date( getFirstInstallDate(context) ) );
	cal.add(Calendar.DAY_OF_MONTH, 7);
	Date dateFromCal = cal.getTime();
	
	// Example: a base of Monday 10:00 gives next Monday 10:00, and the dialog appears only once
	// now is strictly later than that.
	if (dateFromCal.compareTo(datePickedToCompareAgainst) < 0) {
	
		new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.rate_us_dialog_title))
			.setMessage(getRateDialogMessage(context))
			.setPositiveButton(context.getString(R.string.rate_us_dialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RecipeUtils.openPlayStoreListing(context);
			}
			})
			.setNegativeButton(context.getString(R.string.rate_us_dialog_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDontWantToRate(context, true);
			}
			})
			.setNeutralButton(context.getString(R.string.rate_us_dialog_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			// restart the seven-day wait from now
			saveFirstInstallDate(context, datePickedToCompareAgainst);
			}
			})
			.show();
	
			}
			}
			}
	
	
	private static boolean shouldShowRateDialog(Context c) {
		return (!isAlreadyRated(c) && !isDontWantToRate(c));
	}
	
	
	/**
	 * Decodes the whole file, then scales and center-crops it to width × height;
	 * BitmapFactory.decodeFile returns null for a missing or undecodable file.
	 */
	public static Bitmap createThumbnail(String path, int width, int height) {
		// get bitmap thumbnail
		Bitmap photo = BitmapFactory.decodeFile(path);
		photo = ThumbnailUtils.extractThumbnail(photo, width, height);
		return photo;
		}
	
	
	/**
	 * Rebuilds the list without any entry equal to recipeID, so every duplicate goes; the string
	 * is rewritten even when the id was not present.
	 */
	public static void removeFavourite(Context c, int recipeID) {

		ArrayList favourites = getFavourites(c);
		ArrayList newFavourites = new ArrayList();
		
		for (int i=0; i<favourites.size(); i++){
		
		int favouriteId = (Integer) favourites.get(i);
			
		if(favouriteId!=recipeID){
		
	newFavourites.add(favouriteId);
	
	}
	
	}

	saveFavourites(c, newFavourites);
	}


	/**
	 * Returns 0 when the file is kept, when the URL is empty, or when the download is written;
	 * returns 1 on any failure. The type only appears in logs, and the path is
	 * taken under getFilesDir().
	 */
	public static int downloadPhoto(Context c, boolean updateImages,
		LabelRecord photo) {

		// Paths built in this class start with "/", e.g. "/photos/recipes/12.jpg", so plain
		// concatenation with getFilesDir() yields a path inside the files directory.
		File photoFile = new File(c.getFilesDir() + photo.getPath());

		if (!photoFile.exists()) {
		// Creates missing folders such as photos/recipes before the write; the result of mkdirs is
		// not checked.
		photoFile.getParentFile().mkdirs();
		} else {
		Logger.log("FILE ALREADY EXISTS: " + photoFile.getPath());
		// With updateImages false, an existing file counts as done. With true, it is deleted
		// before the fetch, so a failed re-download leaves no file at all.
		if (updateImages == false) {
		Logger.log("LEAVING FILE AS IT IS");
		return 0;
		} else {
		Logger.log("REDOWNLOADING FILE...");
		photoFile.delete();
	}
	}

	try {

	// An empty URL skips the download and still returns 0; a null URL throws here and the
	// catch-all below returns 1.
	if (!photo.getUrl().isEmpty()) {

		URL url = new URL(photo.getUrl());

	File file = new File(c.getFilesDir() + photo.getPath());

	URLConnection urlConnection = url.openConnection();
	// Asking for identity encoding keeps the body uncompressed, so getContentLength matches the
	// number of bytes read below.
	urlConnection.setRequestProperty("Accept-Encoding", "identity");
	int lengthOfFile = urlConnection.getContentLength();
	DataInputStream is = new DataInputStream(
	urlConnection.getInputStream());

	Logger.log("CONTENT LENGTH OF FILE: " + lengthOfFile);
	Logger.log("DOWNLOADING FILE: " + url.toString());

	try {
	// The whole file is held in memory. The buffer is sized from Content-Length, and readFully
	// blocks until exactly that many bytes arrive, throwing EOFException if the stream ends
	// sooner; a length of -1 makes the allocation throw, which also ends as 1.
	byte[] buffer = new byte[lengthOfFile];

		is.readFully(buffer); // read the full message

		DataOutputStream fos = new DataOutputStream(new FileOutputStream(
		file));

		// The nested finally blocks close the output and then the input even when a write fails.
		try {
		fos.write(buffer);

		fos.flush();
		} finally {
		fos.close();
		}
	} finally {
		is.close();
	}

		}

		} catch (MalformedURLException e) {
		Logger.log("MalformedURLException error: " + photo.getUrl() + ": " + e);
		Logger.log("Type: " + photo.getType());
		Logger.log("Destination: " + photo.getPath());
		e.printStackTrace();
		return 1;
		} catch (SocketTimeoutException e) {
		Logger.log("Timeout connecting to server: " + e);
		e.printStackTrace();
		return 1;

		} catch (Exception e) {
		Logger.log("Couldn't get photo: " + e);
		e.printStackTrace();
		return 1;
		}

		return 0;

		}


	/**
	 * Reads columns 0–3 by position and sorts with AboutItem's natural order; insertAboutFromJson
	 * uses the size of this list to tell whether the table is empty.
	 */
	public static List<AboutItem> getAboutList(Context c) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);
		db.initializeDatabase();
		Cursor cursor = db.runQuery(DATABASE_TABLE_ABOUT, null, null, null,
		null, null, null);

		List aboutItemList = new ArrayList();

		if (cursor.moveToFirst()) {

		do {

		AboutItem aboutItem = new AboutItem();

		aboutItem.setId(cursor.getInt(0));
		aboutItem.setAboutTitle(cursor.getString(1));
		aboutItem.setAboutText(cursor.getString(2));
		aboutItem.setTheOrder(cursor.getInt(3));

		aboutItemList.add(aboutItem);

		} while (cursor.moveToNext());

		}

		cursor.close();
		db.close();
		Collections.sort(aboutItemList);

		Logger.log("ABOUTS GRABBED FROM DATABASE: "+aboutItemList.size());
		
		return aboutItemList;

		}

	
	private static boolean isAlreadyRated(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(USERPREFS, 0);
		return prefs.getBoolean(ALREADY_RATED_KEY, false);
		}

	
	/**
	 * The last app row wins. An empty table gives a record with nothing set; the fallback values
	 * apply only when the query throws, and they leave the update information unset.
	 */
	public static TextRecord getAppInfo(Context c) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		db.initializeDatabase();

		TextRecord textRecord = new TextRecord();

		try {

		Cursor cursor = db.runQuery(DATABASE_TABLE_APP, null, null, null,
		null, null, null);

		if (cursor.moveToFirst()) {

		do {

		// Positions 1, 2, 3 and 7 must hold name, contact email, support email and update info;
		// every row overwrites the previous values.
		textRecord.setAppName(cursor.getString(1));
		textRecord.setContactEmail(cursor.getString(2));
		textRecord.setSupportEmail(cursor.getString(3));
		textRecord.setUpdateInfo(cursor.getString(7));

		} while (cursor.moveToNext());

		}

		cursor.close();

		} catch (Exception e) {
		Logger.log("Error importing data from local database: " + e);
		textRecord.setAppName("Spice Kitchen");
		textRecord.setSupportEmail("support@mail.example");
		textRecord.setContactEmail("support@mail.example");
		}

		db.close();

		return textRecord;
		}


		/**
		 * Filters in Java, not in SQL. A row is kept when column 4 (parent id) equals
		 * parentCategory, and every row is kept when parentCategory is 999999, which here means
		 * all categories rather than favourites. The result is sorted by Category's natural order.
		 */
		public static List getCategories(Context c, int parentCategory) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		db.initializeDatabase();

		Cursor cursor = db.runQuery(DATABASE_TABLE_CATEGORIES, null, null,
		null, null, null, null);

		List categories = new ArrayList();

		if (cursor.moveToFirst()) {

		do {


		if ((cursor.getInt(4)==parentCategory)||(parentCategory==999999)) {


		Category category = new Category();
		category.setId(cursor.getInt(0));
		category.setName(cursor.getString(1));
		category.setDescription(cursor.getString(2));
		category.setTheOrder(cursor.getInt(3));
		category.setParentId(cursor.getInt(4));

		categories.add(category);

		}

		} while (cursor.moveToNext());

		}

		cursor.close();
		db.close();
		Collections.sort(categories);
		Logger.log("CATEGORIES GRABBED FROM DATABASE: "+categories.size());

		return categories;

		}


		/**
		 * Fills the categories table only when getCategories(c, 999999) finds no rows, and returns
		 * a full-size photo job for each category inserted. Returns an empty list when the table
		 * was already filled, and null on a JSON error, with earlier rows kept.
		 */
		public static List insertCategoriesFromJson(Context c, JSONObject json) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		db.initializeDatabase();

		List categoriesImages = new ArrayList();

		try {

		JSONArray categories = json.getJSONArray(DATABASE_TABLE_CATEGORIES);

		if (getCategories(c, 999999).size() < 1) {

		for (int i = 0; i < categories.length(); i++) {

			JSONObject category = categories.getJSONObject(i);

		Category categoryItem = new Category();

		categoryItem.setId(category.getInt("ID"));
		categoryItem.setName(category.getString("catName"));
		categoryItem.setDescription(category.getString("catDesc"));
		categoryItem.setTheOrder(category.getInt("theOrder"));
		categoryItem.setParentId(category.getInt("catParent"));

		db.getDatabase().insert(DATABASE_TABLE_CATEGORIES, null,
		Category.toContentValues(categoryItem));

		LabelRecord photoRecThumb = new LabelRecord();
		photoRecThumb.setPath("/" + ASSETS_PHOTOS_FOLDER
		+ "/" + DATABASE_TABLE_CATEGORIES + "/"
		+ category.getInt("ID") + "_th.jpg");
		photoRecThumb.setType(CATEGORY_TYPE);
		photoRecThumb.setUrl(category
		.getString("catImageThUrl"));

		// Example: category 7 gives /photos/categories/7.jpg. The catImageUrl key must be present,
		// or the import stops and returns null.
		LabelRecord photoRec = new LabelRecord();
		photoRec.setPath("/" + ASSETS_PHOTOS_FOLDER + "/"
		+ DATABASE_TABLE_CATEGORIES + "/"
		+ category.getInt("ID") + ".jpg");
		photoRec.setType(CATEGORY_TYPE);
		photoRec.setUrl(category.getString("catImageUrl"));

		categoriesImages.add(photoRec);

		Logger.log("Category: "+categoryItem.getName());

		}

		}

		} catch (JSONException e) {

		Logger.log("JSONException error: Could not get DB info for categories: " + e);
		db.close();
		return null;

		}

		db.close();
		return categoriesImages;

		}


	/**
	 * For 999999, returns a built-in Favourites category without touching the database. Any other
	 * id is found by scanning every category row for a matching column 0, and null is returned
	 * when none matches.
	 */
	public static Category getCategory(Context c, int thisCategoryID) {

		if (thisCategoryID==999999){

	Category myCat = new Category();
	myCat.setId(999999);
	myCat.setName("Favourites");
	myCat.setDescription("Add your favourites here! " +
	"Just tap the heart icon on individual recipes throughout the app, " +
	"and they will appear here.");
	myCat.setTheOrder(0);
	// The parent id is 9999999, seven nines, which differs from the six-nine favourites id.
	myCat.setParentId(9999999);

	return myCat;

	}


	DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

	db.initializeDatabase();

	Cursor cursor = db.runQuery(DATABASE_TABLE_CATEGORIES, null, null, null,
	null, null, null);

	if (cursor.moveToFirst()) {

	do {

	if (cursor.getInt(0) == thisCategoryID) {

	Category category = new Category();
	category.setId(cursor.getInt(0));
	category.setName(cursor.getString(1));
	category.setDescription(cursor.getString(2));
	category.setTheOrder(cursor.getInt(3));
	category.setParentId(cursor.getInt(4));

	// The cursor and the helper are both closed before this early return.
	cursor.close();

	db.close();

	return category;

	}

	} while (cursor.moveToNext());

	}

	cursor.close();

	db.close();

	return null;
	}

	/**
	 * Returns the recipes listed as related to recipeID, or null rather than an empty list when
	 * there are none, so callers must check for null.
	 */
	public static List getRelatedRecipes(Context c, int recipeID) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		db.initializeDatabase();

		// SELECT * relies on the first eleven columns of recipes being ID through isFree in this
		// order.
		Cursor cursor = db.runRawQuery("SELECT * from " +
		"recipes WHERE ID IN (SELECT relatedRecipeID from " +
		"relRecipesRelatedRecipes WHERE recipeID = "+recipeID+")");

		List recipes = new ArrayList();

		if (cursor.moveToFirst()) {

		do {

		Recipe recipe = new Recipe();

		recipe.setId(Integer.parseInt(cursor.getString(0)));

		recipe.setName(cursor.getString(1));

		recipe.setDescription(cursor.getString(2));
		recipe.setType(cursor.getString(3));
		recipe.setCuisine(cursor.getString(4));
		recipe.setPrepTime(cursor.getString(5));
		recipe.setCookTime(cursor.getString(6));
		recipe.setTotalTime(cursor.getString(7));
		recipe.setServes(cursor.getString(8));
		recipe.setIngredients(cursor.getString(9));
		if (cursor.getString(10)!=null){
			recipe.setFree(Integer.parseInt(cursor.getString(10)));
		}

		recipes.add(recipe);

		} while (cursor.moveToNext());

		}

		cursor.close();
		db.close();

		if (recipes.size()>0){

		return recipes;

		}else{

		return null;

		}
		}

		
		/**
		 * A date saved by saveFirstInstallDate takes precedence over the package's
		 * firstInstallTime. If the package lookup throws, 0 is returned without the saved date
		 * being read.
		 */
		private static long getFirstInstallDate(Context context) {
			
		SharedPreferences prefs = context.getSharedPreferences(USERPREFS, 0);
			
		long firstInstallDate = 0;
			
		try {
			
		firstInstallDate = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		firstInstallDate = prefs.getLong(FIRST_INSTALL_KEY, firstInstallDate);
		return firstInstallDate;
			
		} catch (PackageManager.NameNotFoundException e) {
		
		e.printStackTrace();
			
		}
		
		return 0;
		
		}

		
		private static boolean isDontWantToRate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(USERPREFS, 0);
		return prefs.getBoolean(DONT_WANT_TO_RATE_KEY, false);
		}
		
	
		/**
		 * Parses the stored ids into Integer values; a missing or empty string gives an empty
		 * list. StringTokenizer skips empty tokens, so "4,,17" gives [4, 17], and a non-numeric
		 * token throws NumberFormatException.
		 */
		public static ArrayList getFavourites(Context c) {

		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);

		String serialisedFavs = (prefs.getString(FAVS_KEY, ""));

		StringTokenizer st = new StringTokenizer(serialisedFavs, ",");

		ArrayList favourites = new ArrayList();
		
		while (st.hasMoreTokens()) {
		
		favourites.add(Integer.parseInt(st.nextToken()));
		
		}

		return favourites;
	}


	/**
	 * Returns the raw stored string, e.g. "4,17", unparsed; empty when no favourites are stored.
	 */
	public static String getFavouritesString(Context c) {
	
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);

		String savedFavourites = (prefs.getString(FAVS_KEY, ""));

		return savedFavourites;

		}

		
		/**
		 * Inserts steps only when loadAllSteps finds the table empty, and returns photo jobs for
		 * the steps inserted; empty when the table was already filled, and null on a JSON error.
		 */
		public static List insertStepsFromJson(Context c, JSONObject json) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);
		db.initializeDatabase();

		List stepImages = new ArrayList();

		try {

		JSONArray steps = json.getJSONArray(DATABASE_TABLE_STEPS);

		if (loadAllSteps(c).size() < 1) {

		for (int i = 0; i < steps.length(); i++) {

		JSONObject step = steps.getJSONObject(i);

		RecipeStep stepItem = new RecipeStep();
		stepItem.setId(step.getInt("ID"));
		stepItem.setStepText(step.getString("stepText"));
		stepItem.setRecipeId(step.getInt("recipeID"));
		stepItem.setTheOrder(step.getInt("theOrder"));

		db.getDatabase().insert(DATABASE_TABLE_STEPS, null,
		RecipeStep.toContentValues(stepItem));

		// Example: step 31 gives /photos/steps/31.jpg.
		LabelRecord photoRec = new LabelRecord();
		photoRec.setPath("/" + ASSETS_PHOTOS_FOLDER + "/"
		+ DATABASE_TABLE_STEPS + "/" + step.getInt("ID")
		+ ".jpg");
		photoRec.setType(STEP_TYPE);
		photoRec.setUrl(step.getString("stepImageUrl"));

		// Each step triggers a getRecipe query, so recipes must already be imported for the free
		// check to see the real row; for an unknown id getRecipe returns a blank Recipe.
		int recipeId = stepItem.getRecipeId();
		Recipe recipe = getRecipe(c, recipeId);
		
		// only step photos of free recipes are queued here
		if (recipe.isFree() == 1){
		
		stepImages.add(photoRec);
		
		}

		}

		}

		} catch (JSONException e) {

		db.close();
		Logger.log("JSONException error: Could not get DB info for steps: " + e);
		return null;

		}

		db.close();
		return stepImages;

		}


		/**
		 * Same construction as getSupportText, with the rate_us strings around the app name.
		 */
		private static String getRateDialogMessage(Context c) {
		TextRecord ti = getAppInfo(c);

		String rateUsText = "";
		String appName = ti.getAppName();

		if (appName != null) {
		rateUsText = rateUsText + c.getString(R.string.rate_us_1) + " "
		+ appName + c.getString(R.string.rate_us_2);
		} else {
			rateUsText = rateUsText + c.getString(R.string.rate_us_1)
			+ " Spice Kitchen" + c.getString(R.string.rate_us_2);
			}
			return rateUsText;
			}


		public static boolean isBoinFlagSet(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(USERPREFS, 0);
		boolean flag = prefs.getBoolean("boin1992", false);
		return flag;
	}


	/**
	 * Downloads the app info JSON and returns photo jobs for steps whose recipe is not free;
	 * nothing is inserted. Returns null when the connection cannot be opened. If the body or the
	 * JSON cannot be read, it returns whatever was gathered up to that point, possibly an empty
	 * list.
	 */
	public static List fetchStepImages(Context c) {

		InputStream jsonStream = null;

		String url = System.getProperty("recipes.server", "https://api.example") + "/appinfo.aspx?appID="
		+ RecipeUtils.SBS_APP_ID;

		try {

		URL aURL = new URL(url);

		URLConnection conn = aURL.openConnection();

		// Only connecting is limited to 1000 ms; reading has no timeout set.
		conn.setConnectTimeout(1000);

		jsonStream = conn.getInputStream();

		} catch (SocketTimeoutException e) {
		Logger.log("Timeout connecting to server: " + e);
		return null;
		} catch (Exception e) {
		Logger.log("Exception downloading DB: " + e);
		return null;
		}

		List stepImages = new ArrayList();

		if (jsonStream != null) {

		try {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
		jsonStream));
		StringBuilder builder = new StringBuilder();

		String line = null;

		while ((line = reader.readLine()) != null) {

		builder.append(line + "\n");

		}

		reader.close();

		String result = builder.toString();

		JSONObject json = new JSONObject(result);

		try {

		JSONArray steps = json.getJSONArray(DATABASE_TABLE_STEPS);

		for (int i = 0; i < steps.length(); i++) {

		JSONObject step = steps.getJSONObject(i);

		LabelRecord photoRec = new LabelRecord();
		photoRec.setPath("/" + ASSETS_PHOTOS_FOLDER + "/"
		+ DATABASE_TABLE_STEPS + "/" + step.getInt("ID")
		+ ".jpg");
		photoRec.setType(STEP_TYPE);
		photoRec.setUrl(step.getString("stepImageUrl"));

		int recipeId = step.getInt("recipeID");
		Recipe recipe = getRecipe(c, recipeId);
		
		// only step photos of paid recipes are queued here
		if (recipe.isFree() == 0){
				
		stepImages.add(photoRec);
				
		}

		}

		} catch (Exception e) {
		e.printStackTrace();
		}

		} catch (Exception e) {
		e.printStackTrace();
		}

		return stepImages;

		}

		return stepImages;

		}

	/**
	 * Inserts every recipe with no emptiness check and returns full-size photo jobs. On a JSON
	 * error it does not return null, unlike the category and step imports: it returns the list
	 * gathered so far.
	 */
	public static List insertRecipesFromJson(Context c, JSONObject json) {

		DatabaseHelper db = new DatabaseHelper(c, LOCAL_DATABASE);

		db.initializeDatabase();

		List photos = new ArrayList();

		try {

		JSONArray recipes = json.getJSONArray(DATABASE_TABLE_RECIPES);

		for (int i = 0; i < recipes.length(); i++) {

		JSONObject recipe = recipes.getJSONObject(i);

		Recipe recipeItem = new Recipe();
		recipeItem.setId(recipe.getInt("ID"));
		recipeItem.setName(recipe.getString("recipeName"));
		recipeItem.setDescription(recipe.getString("recipeDesc"));
		recipeItem.setType(recipe.getString("recipeType"));
		recipeItem.setCuisine(recipe.getString("cuisine"));
		recipeItem.setPrepTime(recipe.getString("prepTime"));
		recipeItem.setCookTime(recipe.getString("cookTime"));
		recipeItem.setTotalTime(recipe.getString("totalTime"));
		recipeItem.setServes(recipe.getString("serves"));
		recipeItem.setIngredients(recipe.getString("ingredients"));
		// isFree arrives as a JSON boolean and is stored as 1 or 0, because the readers here parse
		// that column with Integer.parseInt.
		boolean isFree = recipe.getBoolean("isFree");
		if (isFree){
			recipeItem.setFree(1);
		}else{
			recipeItem.setFree(0);
		}

		db.getDatabase().insert(DATABASE_TABLE_RECIPES, null,
		Recipe.toContentValues(recipeItem));

		// Example: recipe 12 gives /photos/recipes/12.jpg for the full-size job added below.
		LabelRecord photoRecThumb = new LabelRecord();
		photoRecThumb.setPath("/" + ASSETS_PHOTOS_FOLDER + "/"
		+ DATABASE_TABLE_RECIPES + "/" + recipe.getInt("ID")
		+ "_th.jpg");
		photoRecThumb.setType(RECIPE_TYPE);
		photoRecThumb.setUrl(recipe.getString("recipeImageThUrl"));

		LabelRecord photoRec = new LabelRecord();
		photoRec.setPath("/" + ASSETS_PHOTOS_FOLDER + "/"
		+ DATABASE_TABLE_RECIPES + "/" + recipe.getInt("ID")
		+ ".jpg");
		photoRec.setType(RECIPE_TYPE);
		photoRec.setUrl(recipe.getString("recipeImageUrl"));

		photos.add(photoRec);

		}

		} catch (JSONException e) {

		db.close();
		Logger.log("JSONException error: Could not get DB info for recipes: " + e);

		}

		db.close();
		return photos;

		}

	/**
	 * Returns the matching recipe, or a new blank Recipe when no row matches; the result is never
	 * null.
	 */
	public static Recipe getRecipe(Context c, int thisRecipeID) {

		DatabaseHelper db = new DatabaseHelper(c , LOCAL_DATABASE);

		db.initializeDatabase();

		Cursor cursor = db.runRawQuery("SELECT * FROM recipes WHERE ID = "
		+ thisRecipeID);

		Recipe recipe = new Recipe();

		if (cursor.moveToFirst()) {

		recipe.setId(Integer.parseInt(cursor.getString(0)));
		recipe.setName(cursor.getString(1));
		recipe.setDescription(cursor.getString(2));
		recipe.setType(cursor.getString(3));
		recipe.setCuisine(cursor.getString(4));
		recipe.setPrepTime(cursor.getString(5));
		recipe.setCookTime(cursor.getString(6));
		recipe.setTotalTime(cursor.getString(7));
		recipe.setServes(cursor.getString(8));
		recipe.setIngredients(cursor.getString(9));
		if (cursor.getString(10)!=null){
			recipe.setFree(Integer.parseInt(cursor.getString(10)));
		}

		}

		cursor.close();
		db.close();
		return recipe;

		}

	/**
	 * Returns every recipes row in the table's own order, including recipes with no category link,
	 * which searchRecipes leaves out.
	 */
	public static List getAllRecipes(Context c) {

		List recipes = new ArrayList();

		DatabaseHelper db = new DatabaseHelper(c , LOCAL_DATABASE );

		db.initializeDatabase();

		Cursor cursor = db.runQuery(DATABASE_TABLE_RECIPES, null, null, null,
		null, null, null);

		if (cursor.moveToFirst()) {

		do {

		Recipe recipe = new Recipe();
		recipe.setId( Integer.parseInt(cursor.getString(0)) );
		recipe.setName( cursor.getString(1) );
		recipe.setDescription(cursor.getString(2));
		recipe.setType(cursor.getString(3));
		recipe.setCuisine(cursor.getString(4));
		recipe.setPrepTime(cursor.getString(5));
		recipe.setCookTime(cursor.getString(6));
		recipe.setTotalTime(cursor.getString(7));
		recipe.setServes(cursor.getString(8));
		recipe.setIngredients(cursor.getString(9));
		if (cursor.getString(10)!=null){
		recipe.setFree(Integer.parseInt(cursor.getString(10)));
		}

		recipes.add(recipe);

		} while (cursor.moveToNext());

		}

		cursor.close();

		db.close();
		Logger.log("RECIPES GRABBED FROM DATABASE: "+recipes.size());

		return recipes;

		}

	}
