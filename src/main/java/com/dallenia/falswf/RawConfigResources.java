/*
 * Opens one of six fixed config names as a raw resource of this package, with dots changed to
 * underscores, so "mm.cfg" becomes raw/mm_cfg; any other name, or a resource that cannot be found,
 * gives null.
 */
package com.dallenia.falswf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;

public class RawConfigResources {
	private static final String TAG = "flashplayer";
	
	public static AssetFileDescriptor GetAssetFileDescriptor(
			Context c, String name) {
		try
		{
			if(!name.equals("mm.cfg") && !name.equals("mms.cfg") && 
					!name.equals("oem.cfg") && !name.equals("ss.cfg") && !name.equals("ss.sgn") && !name.equals("oemlayout"))
				return null;
			Uri uri = Uri.parse("android.resource://com.dallenia.falswf/raw/" + 
					name.replace('.', '_'));
			ContentResolver res = c.getContentResolver();
			return res.openAssetFileDescriptor(uri, "r");
		}
		catch(FileNotFoundException e)
		{}
		return null;
	}
}
