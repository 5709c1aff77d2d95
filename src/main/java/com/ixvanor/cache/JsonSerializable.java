package com.ixvanor.cache;

import org.json.JSONObject;

/**
 * An object stored as JSON under a key.
 */
public interface JsonSerializable {

	void fromJson(JSONObject json);

	String getKey();

	Object getJsonValue();
}
