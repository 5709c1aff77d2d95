package com.ixvanor.cache;

/**
 * Hears how a request ended: 200 for any 2xx answer, -3 when the connection failed, -4 for an
 * HTTP error status.
 */
public interface ResponseListener {

	void onResponse(HttpResponse response, int code);
}
