/*
 * Stand-in for the string encoder that hides the usage stats' address: it decodes nothing, so the
 * hidden strings stay hidden, pop gives "" and no stat is posted; push hands a string back as it is.
 */
package com.dallenia.util;

import java.io.UnsupportedEncodingException;

public class GnuStringEncoder {
	private static GnuStringEncoder instance;

	public static GnuStringEncoder getInstance() {
		if (instance == null) {
			instance = new GnuStringEncoder();
		}
		return instance;
	}

	public String pop(String encoded) {
		return "";
	}

	public String push(String plain) throws UnsupportedEncodingException {
		return plain;
	}
}
