/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.ixvanor.cache;

import android.util.Log;

class DebugLog {

	static void log(String message) {
		Log.d("DebugLog", message);
	}
}
