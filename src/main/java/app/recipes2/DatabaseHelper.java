package app.recipes2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	// the file must exist in the assets directory
	private static int databaseVersion = 1;
	private String databaseName;

	// absolute path to devices internal storage for this app - doesn't require location permission
	static String databasePath;
	private SQLiteDatabase database;
	private final Context context;

	public DatabaseHelper(Context context, String dbName) {
		// Version stays at 1, so onUpgrade runs only after databaseVersion is raised here.
		super(context, dbName, null, databaseVersion);
		this.context = context;
		// databasePath is static, so the helper constructed last sets the path for every instance.
		databaseName = dbName;
		// use internal storage for this app - doesn't require location permission
		databasePath = context.getFilesDir().getAbsolutePath() + "/";
	}

	// don't allow access before initializeDatabase has been called otherwise if for some reason the 
	// database wasn't created on first app install nullpointer errors occur
	public SQLiteDatabase getDatabase() {
		// Holds null until openDatabase succeeds, so callers must run initializeDatabase first.
		return database;
	}

	/**
	 * Creation must come before opening, because openDatabase uses OPEN_READWRITE without a create
	 * flag and fails on a missing file. Both failures are only logged; after a failed open,
	 * database stays null.
	 */
	public void initializeDatabase() {
		try {
			createDatabase();
		} catch (IOException e) {
			Logger.log("IOException error creating database: " + e);
		}

		try {
			openDatabase();
		} catch (SQLException e) {
			Logger.log("SQLException error opening database: " + e);
		}
	}

	/**
	 * Tests existence by opening the file; any SQLiteException counts as absent, including an
	 * unreadable file. The handle is closed at once.
	 */
	private boolean checkDatabase() {
		boolean checkDb = false;
		String myPath = databasePath + databaseName;
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch(SQLiteException e) {
			Logger.log("SQLiteException error checking database: " + e);
		}

		if(checkDB != null) checkDb = true;
		if(checkDB != null) checkDB.close();
		return checkDb;
	}

	/**
	 * Overwrites whatever file already sits at the target path with the asset of the same name.
	 */
	private void copyDatabase() throws IOException {
		// open the db as the input stream from database in the assets directory
		InputStream myInput = context.getAssets().open(databaseName);
		// create the full file name for the android database
		String fullDatabasePath = databasePath + databaseName;
		// take created empty file as output stream
		OutputStream myOutput = new FileOutputStream(fullDatabasePath);

		// read(byte[] buffer) method provides a stream to the bytes through a buffer
		byte[] buffer = new byte[1024];
		int length;
		try {
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			// Write output stream using offset in case we have read less than 1024 bytes
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		} finally {
		myOutput.close();
		myInput.close();
		}
	}

	// if database doesn't exist yet create it in the device
	public void createDatabase() throws IOException {
		boolean dbExist = checkDatabase();
		if(!dbExist) {
			// by calling getWritableDatabase the database is saved to the directory in the device
			// this then copies the standard depot database into that database file, overwriting it
			this.getWritableDatabase();
			try {
				// Copy failures are logged, not thrown, so createDatabase continues as if the copy
				// worked.
				copyDatabase();
			} catch (IOException e) {
				Logger.log("IOException error copying database: " + e);
			}
		}
	}

	public void deleteDatabase() {
		String fullDatabasePath = databasePath + databaseName;
		File file = new File(fullDatabasePath);
		// delete returns false when the file is absent; that result is only logged.
		boolean result = file.delete();
		Logger.log("DATABASE DELETED: " + result);
	}

	public void openDatabase() {
		String myPath = databasePath + databaseName;
		database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}


	/**
	 * Closes this class's own handle before the helper's handle.
	 */
	public synchronized void close() {
		if(database != null) database.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	// will only be called if version numbers are higher
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// copy over the new database
		if(newVersion > oldVersion) {
			try {
				// Replaces the whole file with the asset copy, so rows written on the device are
				// lost.
				copyDatabase();
			} catch (IOException e) {
				Logger.log("IOException on upgrade: " + e);
			}
		}
	}

	// query the Android database
	public Cursor runRawQuery(String strQuery) {
		// No selection arguments are bound; the caller owns the Cursor and must close it.
		return database.rawQuery(strQuery, null);
	}

	// query the Android database
	public Cursor runQuery(String tableName, String[] columns, String where, String[] fields, String groupBy, String having, String orderBy) {
		return database.query(tableName, columns, where, fields, groupBy, having, orderBy);
	}

}
