package app.recipes2;

import android.util.Log;

public abstract class Logger {
	
	// to prevent logging set to true
	private static boolean loggingDisabled = true;
	
	/**
	 * Messages are dropped while loggingDisabled is true, its fixed value here.
	 */
	public static void log(String message) {
		if(!loggingDisabled) {
			Log.d("ResortLogger", message);
		}
	}
}
