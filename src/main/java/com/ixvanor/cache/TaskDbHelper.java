package com.ixvanor.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TaskDbHelper extends SQLiteOpenHelper {

	TaskDbHelper(Context context) {
		// Schema version 5. Any change to this number runs onUpgrade, which discards all stored
		// tasks.
		super(context, StringTable.get(15), null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The creation time is placed into the statement text, directly after the timestamp
		// column's fragment.
		long timestamp = System.currentTimeMillis();
		String CREATE_TASK_TABLE_SQL = StringPool.get(214) + StringTable.get(103) + TextTable.tableOpen + 
				TaskStore.idColumn + StringPool.get(215) + 
				TaskStore.urlColumn + StringPool.get(216) + 
				TaskStore.pathColumn + StringPool.get(216) + 
				TaskStore.downloadedColumn + StringPool.get(217) + 
				TaskStore.totalSizeColumn + StringPool.get(217) + 
				TaskStore.statusColumn + StringPool.get(217) + 
				TaskStore.mimeTypeColumn + StringPool.get(216) + 
				TaskStore.tagColumn + StringPool.get(216) + 
				TaskStore.priorityColumn + StringPool.get(217) + 
				TaskStore.fileNameColumn + StringPool.get(216) + 
				TaskStore.timestampColumn + StringPool.get(218) + 
				timestamp + TextTable.tableClose + 
				TextTable.statementEnd;
		db.execSQL(CREATE_TASK_TABLE_SQL);
	}
	
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Drops and recreates the table whatever the old and new versions are.
		String DROP_TABLE_SQL = StringPool.get(212) + StringTable.get(103);
		db.execSQL(DROP_TABLE_SQL);
		this.onCreate(db);
	}

}
