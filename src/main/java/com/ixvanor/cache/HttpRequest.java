/*
 * Runs one HTTP GET on the thread that calls run. It opens the connection, copies the request
 * headers onto it, reads the status and headers, then tells the listener how it ended. The body
 * stream is opened only later, by getInputStream, so it can be read once the result is reported,
 * followed by close or reset.
 */
package com.ixvanor.cache;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP GET over HttpURLConnection. Response header names are looked up whatever their case.
 */
public class HttpRequest implements HttpResponse {
	private final Url url;
	private final Headers requestHeaders = new Headers();
	private ResponseListener listener;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private Map<String, String> responseHeaders;
	private int responseCode;

	public HttpRequest(Context context, Url url) {
		this.url = url;
	}

	@Override
	public void run() {
		int code;
		try {
			this.connection = (HttpURLConnection) new URL(this.url.toString()).openConnection();
			for (Map.Entry<String, String> header : this.requestHeaders.entrySet()) {
				this.connection.setRequestProperty(header.getKey(), header.getValue());
			}
			int status = this.connection.getResponseCode();
			// Case-insensitive keys let "Content-Length" and "content-length" find the same entry.
			TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : this.connection.getHeaderFields().entrySet()) {
				// HttpURLConnection lists the status line under a null key, which is skipped here.
				if (header.getKey() != null) {
					headers.put(header.getKey(), String.join(", ", header.getValue()));
				}
			}
			this.responseHeaders = headers;
			// A range request is answered 206; every 2xx answer is reported as 200.
			this.responseCode = status / 100 == 2 ? 200 : status;
			// For example, 206 is stored as 200 and reported as 200; 404 stays 404 and is reported
			// as -4.
			code = this.responseCode == 200 ? 200 : -4;
		} catch (IOException e) {
			// A failed connection leaves responseCode and the headers as they were: 0 and null on
			// a fresh or reset request.
			code = -3;
		}
		if (this.listener != null) {
			this.listener.onResponse(this, code);
		}
	}

	@Override
	public Headers getRequestHeaders() {
		return this.requestHeaders;
	}

	@Override
	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public int getResponseCode() {
		return this.responseCode;
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		return this.responseHeaders;
	}

	@Override
	public InputStream getInputStream() {
		try {
			// Opening the stream can fail, for example on an error status; null is returned then.
			this.inputStream = this.connection.getInputStream();
		} catch (IOException e) {
			this.inputStream = null;
		}
		return this.inputStream;
	}

	@Override
	public int getFailureStatus() {
		return 5;
	}

	@Override
	public void close() {
		try {
			if (this.inputStream != null) {
				this.inputStream.close();
			}
		} catch (IOException ignored) {
		}
		if (this.connection != null) {
			this.connection.disconnect();
		}
	}

	@Override
	public void reset() {
		close();
		this.connection = null;
		this.inputStream = null;
		this.responseHeaders = null;
		this.responseCode = 0;
	}
}
