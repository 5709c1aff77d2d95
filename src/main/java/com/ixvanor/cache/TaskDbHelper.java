/*
 * Opens the task database at schema version 5 and creates one table, with column names taken from
 * TaskStore and SQL fragments from ResourceLoader. Any version change drops that table and
 * rebuilds it, discarding the stored tasks.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TaskDbHelper extends SQLiteOpenHelper {

	TaskDbHelper(Context context) {
		super(context, ResourceLoader.getString(15), null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The current time is joined into the statement after the timestamp column's fragment, so
		// that value is fixed in the table definition when it is created.
		long timestamp = System.currentTimeMillis();
		String createTableSql = ResourceLoader.getString(214) + ResourceLoader.getString(103) + LabelCodec.openParen + 
				TaskStore.idColumn + ResourceLoader.getString(215) + 
				TaskStore.urlColumn + ResourceLoader.getString(216) + 
				TaskStore.pathColumn + ResourceLoader.getString(216) + 
				TaskStore.downloadedColumn + ResourceLoader.getString(217) + 
				TaskStore.totalSizeColumn + ResourceLoader.getString(217) + 
				TaskStore.statusColumn + ResourceLoader.getString(217) + 
				TaskStore.mimeTypeColumn + ResourceLoader.getString(216) + 
				TaskStore.tagColumn + ResourceLoader.getString(216) + 
				TaskStore.priorityColumn + ResourceLoader.getString(217) + 
				TaskStore.fileNameColumn + ResourceLoader.getString(216) + 
				TaskStore.timestampColumn + ResourceLoader.getString(218) + 
				timestamp + LabelCodec.closeParen + 
				LabelCodec.semicolon;
		db.execSQL(createTableSql);
	}
	
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for every pair of old and new versions and carries no data over; onCreate then
		// builds the empty table again.
		String dropTableSql = ResourceLoader.getString(212) + ResourceLoader.getString(103);
		db.execSQL(dropTableSql);
		this.onCreate(db);
	}

}
