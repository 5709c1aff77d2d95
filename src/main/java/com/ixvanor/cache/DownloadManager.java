/*
 * Keeps the single in-memory list of download tasks and mirrors it into a SQLite-backed TaskStore,
 * so tasks survive a restart. On first construction it reloads stored rows and drops finished,
 * blank-url or over-30-day-old tasks. It also marks active ones as interrupted (5) and removes
 * duplicate rows. The add, remove and lookup methods lock the list and compare tasks with
 * DownloadTask.equals, which uses url and file. Responses of added or reset tasks go to a
 * ResponseTracker, while reloaded tasks are not handed to it.
 */
package com.ixvanor.cache;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
	
	private static DownloadManager instance = null;
	
	Context context;
	private ResponseTracker tracker;
	private LinkedList<DownloadTask> tasks;
	
	private TaskStore store;
	
	private boolean stopped;
	private boolean paused;
	
	private DownloadManager(Context context) {
		// Set before tasks are rebuilt below, because the DownloadTask record constructor reads
		// its manager through getInstance(). Without this, reloaded tasks would hold a null
		// manager.
		instance = this;
		this.context = context;
		this.tracker = new ResponseTracker();
		this.tasks = new LinkedList<DownloadTask>();
		
		this.store = new TaskStore(context);
		for (TaskRecord rec : this.store.loadAll()) {
			DownloadTask task = new DownloadTask(context, rec);
			final int status = task.getStatus();
			// Finished tasks (4) and tasks whose url is blank after trimming are deleted; a null
			// url doesn't take this branch. removeTask works even though the task isn't listed
			// yet, still deleting its row and closing its response.
			if (status == 4 || (task.getUrl() != null && "".equals(task.getUrl().trim()))) {
				this.removeTask(task);
			} else {
				final long age = System.currentTimeMillis() - task.getCreatedAt();
				// Tasks older than 30 days are dropped
				if (age > 2592000000L) {
					this.removeTask(task);
				} else {
					// Tasks that were still active are marked as interrupted
					switch (status) {
					case 0:
					case 1:
					case 2:
					case 3:
						task.setStatus(5);
						break;
					}
					// Equality is URL plus file, so a second record for the same pair is deleted
					// and its response closed. Its rows share the listed task's url and path, so
					// the listed task, which stays, has its row stored again.
					if (!this.isTracked(task)) {
						tasks.add(task);
					} else {
						this.store.delete(this.toRecord(task));
						task.getResponse().close();
						this.store.insert(this.toRecord(this.findTask(task)));
					}
				}
			}
		}
	}
	
	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static DownloadManager getInstance() {
		return instance;
	}
	
	/**
	 * Synchronized so that only one instance is built; the application context is kept instead of
	 * the caller's.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			context = context.getApplicationContext();
			instance = new DownloadManager(context);
		}
		
		return instance;
	}
	
	/**
	 * A null file is stored as an empty path.
	 */
	private TaskRecord toRecord(DownloadTask task) {
		TaskRecord record = new TaskRecord();
		record.url = task.getUrl();
		record.path = task.getFile() == null ? "" : task.getFile().toString();
		record.status = task.getStatus();
		record.totalSize = task.getTotalBytes();
		record.downloaded = task.getDownloadedBytes();
		record.mimeType = task.getMimeType();
		record.tag = task.getTag();
		record.priority = task.getPriority();
		record.fileName = task.getFileName();
		record.timestamp = task.getCreatedAt();
		return record;
	}
	
	public boolean isTracked(DownloadTask task) {
		synchronized (this.tasks) {
			return this.tasks.contains(task);
		}
	}
	
	public DownloadTask findTask(DownloadTask task) {
		synchronized (this.tasks) {
			for (int i = 0; i < this.tasks.size(); ++i) {
				DownloadTask listed = this.tasks.get(i);
				if (listed.equals(task)) {
					return listed;
				}
			}
		}
		return null;
	}
	
	public boolean isPaused() {
		return this.paused;
	}
	
	/**
	 * If an equal task is already listed, the passed task is retried instead of being stored
	 * again.
	 */
	void addTask(DownloadTask task) {
		synchronized (this.tasks) {
			if (!this.tasks.contains(task)) {
				this.tasks.add(task);
				this.store.insert(this.toRecord(task));
				this.tracker.add(task.getResponse());
			} else {
				task.retryDownload();
			}
		}
	}
	
	public boolean isStopped() {
		return this.stopped;
	}
	
	/**
	 * Returns the live list, not a copy, and changes made through it skip the store and the
	 * tracker.
	 */
	public List<DownloadTask> getTasks() {
		return this.tasks;
	}
	
	/**
	 * Touches the store and the response only when the task was actually listed.
	 */
	public void removeTaskIfPresent(DownloadTask task) {
		synchronized (this.tasks) {
			if (this.tasks.remove(task)) {
				this.store.delete(this.toRecord(task));
				task.getResponse().close();
			}
		}
	}
	
	/**
	 * Deletes the row and closes the response whether or not the task was listed.
	 */
	public void removeTask(DownloadTask task) {
		synchronized (this.tasks) {
			this.tasks.remove(task);
			this.store.delete(this.toRecord(task));
			task.getResponse().close();
		}
	}
	
	/**
	 * Acts only on listed tasks: it resets the response and hands it to the tracker again.
	 * DownloadTask.restart calls this after building a new request.
	 */
	void resetTask(DownloadTask task) {
		synchronized (this.tasks) {
			if (this.tasks.contains(task)) {
				task.getResponse().reset();
				this.tracker.add(task.getResponse());
			}
		}
	}
	
	/**
	 * Unlisted tasks are not written, so a status set before addTask reaches the store only
	 * through addTask's insert.
	 */
	public void updateTask(DownloadTask task) {
		synchronized (this.tasks) {
			if (this.tasks.contains(task)) {
				this.store.update(this.toRecord(task));
			}
		}
	}

}
