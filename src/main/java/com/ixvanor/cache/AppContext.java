package com.ixvanor.cache;

import android.content.Context;

/**
 * Process-wide state: the application context that lookups without a context fall back on, and
 * the activity that shows an item's detail screen.
 */
public class AppContext {
	public static Context context;
	public static Class detailActivity = DetailActivity.class;
}
