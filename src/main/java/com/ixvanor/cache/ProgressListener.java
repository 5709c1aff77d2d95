/*
 * Hears a download task's progress in bytes and changes of its status.
 */
package com.ixvanor.cache;

public interface ProgressListener {

	void onProgress(DownloadTask task, long bytes);

	void onStatusChanged(DownloadTask task, int status);
}
