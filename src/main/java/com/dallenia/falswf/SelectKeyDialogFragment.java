package com.dallenia.falswf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * The host activity must implement OnKeySelectedListener, because a selection casts getActivity() to
 * it.
 */
public class SelectKeyDialogFragment extends DialogFragment {

    public interface OnKeySelectedListener {
        void onKeySelected(String line);
    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_key_title).setItems(R.array.available_keys, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						String availableKeys[] = getResources().getStringArray(R.array.available_keys);
						String line = availableKeys[which];
						
						// Any host that does not implement the listener throws ClassCastException
						// here on the first tap.
						OnKeySelectedListener listener = (OnKeySelectedListener) getActivity();
						listener.onKeySelected(line);
						
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
