package com.ixvanor.cache;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts that the app's manifest routes to the library.
 */
public interface EventListener {

	void onReceive(Context context, Intent intent);
}
