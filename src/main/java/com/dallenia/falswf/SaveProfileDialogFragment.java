/*
 * Dialog that asks for a name and saves the current profile under it through ProfileManager. The
 * field starts with the current profile's name and the cursor at its end. OK accepts only names
 * made of letters, digits and underscores, then writes "<name>.profile" and closes; a bad name
 * shows a hint and keeps the dialog open.
 */
package com.dallenia.falswf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SaveProfileDialogFragment extends DialogFragment {
	
	private EditText mFilename;
	private TextView warning;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
     // Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.save_profile_dilog, null);
		
		mFilename = (EditText) view.findViewById(R.id.editTextProfileName);
		Profile profile = ProfileManager.getInstance().getCurrentProfile();
		if (profile.getFilename() != null) {
			mFilename.setText(profile.getFilename());
			mFilename.setSelection(mFilename.getText().length());
		}
		
		warning = (TextView) view.findViewById(R.id.warningTextView);
		warning.setText("");
		
		Button okButton = (Button) view.findViewById(R.id.buttonok);
		Button cancelButton = (Button) view.findViewById(R.id.buttoncancel);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String filename = mFilename.getText().toString();
				// The whole text must match and cannot be empty: "race_2" passes, while "race 2"
				// or "" fails, which also keeps dots and path separators out of the file name.
				Pattern pt = Pattern.compile("^[0-9a-zA-Z_]+$");
	            Matcher mt = pt.matcher(filename);
	            if(mt.matches()){
	            	// An existing profile with that name is overwritten without asking, and the
	            	// current profile takes on the new name.
	            	ProfileManager.getInstance().saveProfile(filename);
					dismiss();
	            } else {
	            	warning.setText(R.string.save_profile_tips);
	            }
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		builder.setView(view);
		return builder.create();
	}
	
	public interface SaveProfileListener {
		public void onSaveProfileComplete(String profileName); 
	}
}
