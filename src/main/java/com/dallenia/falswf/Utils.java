package com.dallenia.falswf;

public class Utils {
	/**
	 * The text after the last dot: "Game.SWF" gives "SWF", and a name without a dot gives "".
	 */
	public static String getSuffix(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot == -1 ? "" : filename.substring(dot + 1);
	}

	/**
	 * The chooser's icon for a lower-case suffix: "." is a folder, ".." the parent folder.
	 */
	public static int getImageId(String suffix) {
		if (suffix.equals(".")) return R.drawable.icon_folder;
		if (suffix.equals("..")) return R.drawable.icon_parent;
		if (suffix.equals("swf")) return R.drawable.icon_swf;
		return R.drawable.icon_file;
	}
}
