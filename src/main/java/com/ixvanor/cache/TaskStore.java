/*
 * Reads and writes download task rows in the table opened through TaskDbHelper, converting between
 * TaskRecord fields and named columns. Each of the four operations is synchronized on the store,
 * opens the database, runs one call and closes it again. Delete and update match rows by url and
 * path, the same pair DownloadTask.equals compares, as filled in by DownloadManager.toRecord.
 * Insert adds a row on every call without checking for an existing one.
 */
package com.ixvanor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class TaskStore {
	
	/**
	 * Column names are loaded from ResourceLoader when the class initializes. TaskDbHelper builds
	 * the table from these same fields, so the schema and these queries use the same names.
	 */
	static String idColumn = ResourceLoader.getString(16);
	static String urlColumn = ResourceLoader.getString(17);
	static String pathColumn = ResourceLoader.getString(18);
	static String downloadedColumn = ResourceLoader.getString(19);
	static String totalSizeColumn = ResourceLoader.getString(20);
	static String statusColumn = ResourceLoader.getString(21);
	static String tagColumn = ResourceLoader.getString(22);
	static String mimeTypeColumn = ResourceLoader.getString(23);
	static String priorityColumn = ResourceLoader.getString(24);
	static String fileNameColumn = ResourceLoader.getString(25);
	static String timestampColumn = ResourceLoader.getString(26);

	private TaskDbHelper helper;
	
	public TaskStore(Context context) {
		helper = new TaskDbHelper(context);
	}
	
	/**
	 * The query has no selection or sort, so every row comes back, and an empty table gives an
	 * empty list. Columns are found by name, so their order in the table doesn't matter.
	 */
	public synchronized List<TaskRecord> loadAll() {
		List<TaskRecord> list = new ArrayList<TaskRecord>();
		SQLiteDatabase database = this.helper.getReadableDatabase();
		Cursor cur = database.query(ResourceLoader.getString(103), null, null, null, null, null, null);
		
		while (cur.moveToNext()) {
			TaskRecord record = new TaskRecord();
			record.url = cur.getString(cur.getColumnIndex(TaskStore.urlColumn));
			record.path = cur.getString(cur.getColumnIndex(TaskStore.pathColumn));
			record.downloaded = cur.getLong(cur.getColumnIndex(TaskStore.downloadedColumn));
			record.totalSize = cur.getLong(cur.getColumnIndex(TaskStore.totalSizeColumn));
			record.status = cur.getInt(cur.getColumnIndex(TaskStore.statusColumn));
			record.mimeType = cur.getString(cur.getColumnIndex(TaskStore.mimeTypeColumn));
			record.tag = cur.getString(cur.getColumnIndex(TaskStore.tagColumn));
			record.priority = cur.getInt(cur.getColumnIndex(TaskStore.priorityColumn));
			record.fileName = cur.getString(cur.getColumnIndex(TaskStore.fileNameColumn));
			record.timestamp = cur.getLong(cur.getColumnIndex(TaskStore.timestampColumn));
			list.add(record);
		}
		
		cur.close();
		database.close();
		
		return list;
	}

	/**
	 * DownloadManager checks list membership before calling this. Its constructor also re-inserts
	 * the kept task's row after deleting a duplicate's rows.
	 */
	public synchronized void insert(TaskRecord record) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TaskStore.urlColumn, record.url);
		values.put(TaskStore.pathColumn, record.path);
		values.put(TaskStore.downloadedColumn, record.downloaded);
		values.put(TaskStore.totalSizeColumn, record.totalSize);
		values.put(TaskStore.statusColumn, record.status);
		values.put(TaskStore.mimeTypeColumn, record.mimeType);
		values.put(TaskStore.tagColumn, record.tag);
		values.put(TaskStore.priorityColumn, record.priority);
		values.put(TaskStore.fileNameColumn, record.fileName);
		values.put(TaskStore.timestampColumn, record.timestamp);
		database.insert(ResourceLoader.getString(103), null, values);
		database.close();
	}
	
	/**
	 * Passes url and then path as the selection arguments, in the same order that update uses.
	 */
	public synchronized void delete(TaskRecord record) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		database.delete(
				ResourceLoader.getString(103), 
				ResourceLoader.getString(303), 
				new String[] { record.url, record.path }
		);
		database.close();
	}

	/**
	 * Rewrites every column, url and path included, in the rows selected with the same clause and
	 * arguments as delete. A record with no matching row changes nothing.
	 */
	public synchronized void update(TaskRecord record) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TaskStore.urlColumn, record.url);
		values.put(TaskStore.pathColumn, record.path);
		values.put(TaskStore.downloadedColumn, record.downloaded);
		values.put(TaskStore.totalSizeColumn, record.totalSize);
		values.put(TaskStore.statusColumn, record.status);
		values.put(TaskStore.mimeTypeColumn, record.mimeType);
		values.put(TaskStore.tagColumn, record.tag);
		values.put(TaskStore.priorityColumn, record.priority);
		values.put(TaskStore.fileNameColumn, record.fileName);
		values.put(TaskStore.timestampColumn, record.timestamp);
		database.update(
				ResourceLoader.getString(103), 
				values, 
				ResourceLoader.getString(303), 
				new String[] { record.url, record.path }
		);
		database.close();
	}

}
