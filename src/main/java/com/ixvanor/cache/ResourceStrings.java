package com.ixvanor.cache;

import android.content.Context;

/**
 * Entry point of the library: init must run before any other call, so that string lookups
 * without a context find the asset.
 */
public class ResourceStrings {

	public static void init(Context context) {
		AppContext.context = context.getApplicationContext();
	}
}
