package com.ixvanor.kmicroj.text;

/**
 * Stand-in for the kmicroj text decoder, which is not available: it decodes nothing and returns
 * the characters as they are.
 */
public final class StringDecoder {

	public static String decode(char[] chars) {
		return new String(chars);
	}
}
