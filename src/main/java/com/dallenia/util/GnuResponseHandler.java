package com.dallenia.util;

//for places that need http post, this class is used as a 
//call back for later processing once http post is done
public abstract class GnuResponseHandler {
	/**
	 * Receives the reply with its lines joined without breaks, and only after a successful
	 * request.
	 */
	public abstract void handle(String resp);
}
