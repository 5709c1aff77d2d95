/*
 * A broadcast receiver that passes every intent it receives, together with its context, straight
 * to EventDispatcher.dispatch.
 */
package com.ixvanor.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class creve extends BroadcastReceiver implements EventListener {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventDispatcher.dispatch(context, intent);
	}

}
