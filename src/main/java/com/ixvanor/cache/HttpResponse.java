package com.ixvanor.cache;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request and its answer. run() sends the request and reports to the listener.
 */
public interface HttpResponse extends Runnable {

	Headers getRequestHeaders();

	void setListener(ResponseListener listener);

	int getResponseCode();

	Map<String, String> getResponseHeaders();

	InputStream getInputStream();

	int getFailureStatus();

	void close();

	void reset();

	/**
	 * Request headers by name, in the order they were set.
	 */
	class Headers extends LinkedHashMap<String, String> {
		public void set(String name, String value) {
			put(name, value);
		}
	}
}
