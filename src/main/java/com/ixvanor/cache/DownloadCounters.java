/*
 * Holds success, failure and retry counts plus a format version, written to and read from a
 * JSONObject whose keys come from LabelCodec.charString applied to fixed codes. toJson and
 * fromJson use the same codes, so a round trip restores all four values. getJsonValue hands the
 * toJson result to JsonSerializable users, and getKey names the entry with a fifth code.
 */
package com.ixvanor.cache;

import org.json.JSONObject;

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
		// New objects carry version 2, and fromJson overwrites it with whatever the input holds.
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
			json.put(LabelCodec.charString(successKey), this.successCount); 
			json.put(LabelCodec.charString(failureKey), this.failureCount);
			json.put(LabelCodec.charString(retryKey), this.retryCount);
			json.put(LabelCodec.charString(versionKey), this.version);
		} catch (Exception ignored) {
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		try {
			// A missing or JSON-null key reads as 0. If getInt throws, the catch keeps the fields
			// already read and leaves the rest unchanged.
			this.successCount = (json.isNull(LabelCodec.charString(this.successKey)) ? 0 : json.getInt(LabelCodec.charString(this.successKey)));
			this.failureCount = (json.isNull(LabelCodec.charString(this.failureKey)) ? 0 : json.getInt(LabelCodec.charString(this.failureKey)));
			this.retryCount = (json.isNull(LabelCodec.charString(this.retryKey)) ? 0 : json.getInt(LabelCodec.charString(this.retryKey)));
			this.version = (json.isNull(LabelCodec.charString(this.versionKey)) ? 0 : json.getInt(LabelCodec.charString(this.versionKey)));
		} catch (Exception ignored) {
		}
	}

	@Override
	public String getKey() {
		return LabelCodec.charString(this.typeKey);
	}

	@Override
	public Object getJsonValue() {
		return this.toJson();
	}
}
