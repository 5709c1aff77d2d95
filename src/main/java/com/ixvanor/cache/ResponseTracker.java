package com.ixvanor.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request off the caller's thread; the request hands its result to its listener.
 */
class ResponseTracker {
	private final ExecutorService executor = Executors.newCachedThreadPool();

	void add(HttpResponse response) {
		this.executor.execute(response);
	}
}
