package com.dallenia.falswf;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * One row a folder or file of SWFChooseActivity: its icon, its name, and a folder's item count or a
 * file's size.
 */
public class SWFAdapter extends SimpleAdapter {
	public SWFAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.swf_list_item,
				new String[] { "img", "name", "num_item", "size" },
				new int[] { R.id.img, R.id.name, R.id.num_item, R.id.size });
	}
}
