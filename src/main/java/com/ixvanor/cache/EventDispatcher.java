package com.ixvanor.cache;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * On boot completed or a connectivity change, reloads the stored downloads and retries each
 * listed task, so interrupted downloads go on.
 */
class EventDispatcher {

	static void dispatch(Context context, Intent intent) {
		ResourceStrings.init(context);
		List<DownloadTask> tasks = DownloadManager.getInstance(context).getTasks();
		List<DownloadTask> listed;
		synchronized (tasks) {
			listed = new ArrayList<DownloadTask>(tasks);
		}
		for (DownloadTask task : listed) {
			task.retryDownload();
		}
	}
}
