package com.ixvanor.cache;

import org.json.JSONObject;

/**
 * Success, failure and retry counts plus a format version, stored as JSON.
 */
public class DownloadCounters implements JsonSerializable {
	
	public int successCount;
	public int failureCount;
	public int retryCount;
	private int successKey;
	private int failureKey;
	private int retryKey;
	private int version;
	private int versionKey;
	private int typeKey;
	
	public DownloadCounters() {
		// toJson writes 2. fromJson replaces it with the stored value, or 0 when the key is
		// absent.
		this.version = 2;
		this.successKey = 97;
		this.failureKey = 98;
		this.retryKey = 99;
		this.versionKey = 100;
		this.typeKey = 103;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A failed put is ignored, and whatever was added so far is returned.
			json.put(TextTable.get(successKey), this.successCount); 
			json.put(TextTable.get(failureKey), this.failureCount);
			json.put(TextTable.get(retryKey), this.retryCount);
			json.put(TextTable.get(versionKey), this.version);
		} catch (Exception ignored) {
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		// Missing counters read as 0. A null json throws here and is caught, leaving all fields
		// unchanged.
		try {
			this.successCount = (json.isNull(TextTable.get(this.successKey)) ? 0 : json.getInt(TextTable.get(this.successKey)));
			this.failureCount = (json.isNull(TextTable.get(this.failureKey)) ? 0 : json.getInt(TextTable.get(this.failureKey)));
			this.retryCount = (json.isNull(TextTable.get(this.retryKey)) ? 0 : json.getInt(TextTable.get(this.retryKey)));
			this.version = (json.isNull(TextTable.get(this.versionKey)) ? 0 : json.getInt(TextTable.get(this.versionKey)));
		} catch (Exception ignored) {
		}
	}

	@Override
	public String getKey() {
		return TextTable.get(this.typeKey);
	}

	@Override
	public Object getJsonValue() {
		return this.toJson();
	}
}
