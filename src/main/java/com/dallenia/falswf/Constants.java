package com.dallenia.falswf;

import android.os.Environment;

public class Constants {
	/**
	 * The root of the shared storage, where the .swf chooser starts.
	 */
	public static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
}
