package com.ixvanor.cache;

/**
 * The address of a request.
 */
public class Url {
	private final String address;

	public Url(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return this.address;
	}
}
