/*
 * Builds an HTML page that embeds a .swf url. getFlashPageData reads the swfplayer.htm asset as
 * UTF-8 and fills in its path and background-color placeholders, while getFlashPageTitle takes the
 * file name after the last slash.
 */
package com.dallenia.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

public class FlashHelper {
	private static String ASSET_SWF_PLAYER_PATH = "swfplayer.htm";
	
	public static String getFlashPageTitle(String url) {
		String title = "";
		if (url != null && url.toLowerCase().endsWith(".swf"))
			title = url.substring(url.lastIndexOf("/") + 1, url.length());
		return title;
	}

	/**
	 * Reads the whole asset with one read sized by available(). Returns null when opening or
	 * reading throws.
	 */
	public static String getAssetFile(Context context, String fileName) {
		InputStream is;
		String text = null;
		try {
			is = context.getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			text = new String(buffer, "UTF-8");
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	public static String getFlashPageData(Context context, String url) {
		// Uses white as the default background.
		return getFlashPageData(context, url, "#FFFFFF");
	}
	
	public static String getFlashPageData(Context context, String url, String bgcolor) {
		String content = null;
		// Unlike getFlashPageTitle, this check is case-sensitive. Other names, or a missing
		// template, give null.
		if (url.endsWith(".swf")) {
			content = FlashHelper.getAssetFile(context, FlashHelper.ASSET_SWF_PLAYER_PATH);
			if (!TextUtils.isEmpty(content)) {
				content = content.replace("$FLASH_PATH$", url).replace("$FLASH_BG_COLOR$", bgcolor);
			}
		}
		return content;
	}
}
