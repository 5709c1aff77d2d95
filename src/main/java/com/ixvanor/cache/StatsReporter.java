package com.ixvanor.cache;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends an event with the rank changes that SavedItemStore recorded to the stats address (string
 * 360). The changes are drained when the report is made and posted off the caller's thread.
 */
class StatsReporter {

	void report(Context context, int event) {
		final String body = field("e", "" + event)
				+ "&" + field("q", SavedItemStore.drainQueue(context))
				+ "&" + field("b", SavedItemStore.drainBacklog(context))
				+ "&" + field("u", SavedItemStore.drainUpdates(context));
		final String address = ResourceLoader.loadString(context, 360);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty(ResourceLoader.getString(243), "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes(LabelCodec.charsetName));
					out.close();
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					DebugLog.log(e.toString());
				}
			}
		}).start();
	}

	private static String field(String name, String value) {
		try {
			return name + "=" + URLEncoder.encode(value, LabelCodec.charsetName);
		} catch (Exception e) {
			return name + "=";
		}
	}
}
