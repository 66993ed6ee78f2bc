/*
 * Shows a list of profile names, one row per string, and forwards each row's edit and delete taps
 * to the hosting Context, which must implement OnItemUpdateListenner. Rows are recycled through a
 * ViewHolder kept in the view's tag. Click listeners are set again on every bind so that a
 * recycled row reports its current position.
 */
package com.dallenia.falswf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProfileListAdapter extends BaseAdapter {

	public final class ViewHolder {
		public TextView title;
		public ImageButton editBtn;
		public ImageButton deleteBtn;
	}

	/**
	 * The adapter casts its constructor Context to this interface on every click, so a Context
	 * that doesn't implement it throws ClassCastException on the first tap.
	 */
	public interface OnItemUpdateListenner {
		void onDeleteItem(int position);

		void onEditItem(int position);
	}


	List<String> profileList = new ArrayList<String>();
	Context mContext;
	LayoutInflater inflater;

	public ProfileListAdapter(Context context, List<String> data) {
		// Keeps the caller's list, not a copy, so changes the caller makes to it show up here.
		this.profileList = data;
		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return profileList.size();
	}

	public Object getItem(int position) {
		return profileList.get(position);
	}

	/**
	 * Ids equal positions, so an item's id shifts when earlier items are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.profile_list_item, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textView);
			holder.editBtn = (ImageButton) convertView
					.findViewById(R.id.imageEditButton);
			holder.deleteBtn = (ImageButton) convertView
					.findViewById(R.id.imageDeleteButton);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		String profileName = (String) getItem(position);
		holder.title.setText(profileName);

		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnItemUpdateListenner listenner = (OnItemUpdateListenner) mContext;
				listenner.onDeleteItem(position);
			}
		});

		holder.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnItemUpdateListenner listenner = (OnItemUpdateListenner) mContext;
				listenner.onEditItem(position);
			}
		});

		return convertView;
	}
}
