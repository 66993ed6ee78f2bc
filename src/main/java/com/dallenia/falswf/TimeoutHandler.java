/*
 * Delays calls into native code through a message queue. init() creates the one shared handler,
 * registerCallback() posts a message carrying two ints, and handleMessage() passes them to the
 * native callTimeoutFunction. init() has to be called before registerCallback() uses the shared
 * handler.
 */
package com.dallenia.falswf;

import android.os.Handler;
import android.os.Message;

public class TimeoutHandler extends Handler {

	public static final int TIME_OUT_MSG_ID = 1119;
	private static TimeoutHandler mHandler = null;

	/**
	 * Binds the handler to the calling thread's looper, so callbacks run on that thread. Later
	 * calls keep the first handler.
	 */
	public static void init() {
		if (mHandler == null)
			mHandler = new TimeoutHandler();
	}

	public static void registerCallback(int delay, int param1, int param2) {
		Message msg = Message.obtain();
		msg.what = TIME_OUT_MSG_ID;
		msg.arg1 = param1;
		msg.arg2 = param2;
		
		// The delay is in milliseconds, and zero or a negative value posts the message at once.
		if ( delay > 0 ){
			mHandler.sendMessageDelayed(msg, delay);
		}else{
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == TIME_OUT_MSG_ID) {
			callTimeoutFunction(msg.arg1, msg.arg2);
		}
	}

	public native void callTimeoutFunction(int param1, int param2);
}
