/*
 * Plain holder for one task row; totalSize starts at -1, meaning unknown size.
 */
package com.ixvanor.cache;

class TaskRecord {
	
	public String fileName;
	public long downloaded;
	public int priority;
	public int status;
	public String tag;
	public String url;
	public String mimeType;
	public String path;
	public long timestamp;
	public long totalSize = -1;

}
