/*
 * Shows a browsable file list and returns the chosen SWF file's path to the calling activity. It
 * opens at the last directory entered during this process, or at Constants.EXTERNAL_STORAGE the
 * first time. refreshList turns a directory into one map per entry for SWFAdapter. onItemClick
 * either descends into a directory or finishes with the picked file's path in the "path" extra.
 */
package com.dallenia.falswf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SWFChooseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private final static String sOnErrorMsg = "No rights to access!";
    /**
     * Static, so it outlives this activity and reopens the browser where the previous one left
     * off, for as long as the process lives.
     */
    static String lastPath = null;

	private ListView listview;
	private SWFAdapter adapter;

	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swf_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listview = (ListView) findViewById(R.id.listView);
        listview.setOnItemClickListener(this);
        if (lastPath == null)
            refreshList(new File(Constants.EXTERNAL_STORAGE));
        else
            refreshList(new File(lastPath));
        getSupportActionBar().setTitle(R.string.swfactivitytitle);
	}


    /**
     * An unreadable directory, where listFiles returns null or throws, only shows a toast and
     * leaves the current list as it was.
     */
    void refreshList(File f)
    {
        File[] files;
        try
        {
            files = f.listFiles();
        }
        catch(Exception e)
        {
            files = null;
        }
        if (files == null)
        {
            Toast.makeText(SWFChooseActivity.this, sOnErrorMsg, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Directories and files are gathered apart so that, after addAll, every folder comes
            // before every file, each group in listFiles order.
            List<Map<String, Object>> dir = new ArrayList<>();
            List<Map<String, Object>> fls = new ArrayList<>();

            // A failure on any entry ends the loop, and the entries gathered before it are still
            // listed.
            try
            {
                for (File ff : files)
                {
                    Date lastModDate = new Date(ff.lastModified());

                    DateFormat formater = DateFormat.getDateTimeInstance();
                    String fdate = formater.format(lastModDate);
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", ff.getName());
                    map.put("path", ff.getAbsolutePath());
                    if (ff.isDirectory())
                    {
                        File[] children = ff.listFiles();
                        int count = 0;
                        if (children != null)
                        {
                            count = children.length;
                        } else
                            count = 0;
                        // One child gives "1 item", while 0 or 3 give "0 items" or "3 items"; a
                        // folder whose children cannot be listed counts as 0.
                        String num_item = String.valueOf(count);
                        if (count == 1)
                            num_item += " item";
                        else
                            num_item += " items";

                        map.put("num_item", num_item);
                        map.put("img", Utils.getImageId("."));
                        dir.add(map);
                    } else
                    {
                        // Files carry their byte size and an icon chosen from the lower-cased
                        // extension; directories carry a child count instead.
                        map.put("size", ff.length());
                        map.put("img", Utils.getImageId(Utils.getSuffix(ff.getName()).toLowerCase()));
                        fls.add(map);
                    }
                }
            }
            catch(Exception e)
            {
            }

            dir.addAll(fls);
            Map<String, Object> map;
            Log.d("Falcon", "Path = " + f.getAbsolutePath() + " Root = /");
            // The ".." entry, pointing at the parent, goes first everywhere except the filesystem
            // root, which has no parent.
            if (!f.getAbsolutePath().equals("/"))
            {
                map = new HashMap<>();
                map.put("name", "..");
                map.put("path", f.getParent());
                map.put("img", Utils.getImageId(".."));
                map.put("num_item", "");
                dir.add(0, map);
            }
            adapter = new SWFAdapter(this, dir);
            listview.setAdapter(adapter);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
    {
		Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);

		File f = new File((String) map.get("path"));
		// Directories are re-listed in place. Only files with a "swf" extension, in any letter
		// case, return a result; other files do nothing.
		if (f.isDirectory())
        {
			this.refreshList(f);
			// lastPath changes only when a directory is entered and can be listed.
			if (f.list() != null)
				lastPath = f.getAbsolutePath();
		}
        else if (Utils.getSuffix(f.getName()).toLowerCase().equals("swf"))
        {// If a swf file
			final Intent intent = new Intent();
			intent.putExtra("path", f.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();

            setResult(RESULT_OK);
		}
	}

	/**
	 * Every menu item, including the Up arrow enabled in onCreate, just closes the activity
	 * without a result.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
    {
		finish();
		return true;
	}
}
