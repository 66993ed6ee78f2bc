/*
 * Keeps one shared Profile holding view offset, zoom, orientation, fullscreen, gamepad layout and
 * key bindings, and stores it as JSON text in the app's external files directory. The current
 * profile is read lazily from the hidden file ".default" on first use. Every adjustment method
 * edits it in memory and then rewrites ".default" at once, so the file follows the live settings.
 * Named profiles sit beside it as "<name>.profile" files that can be listed, saved, loaded or
 * deleted, and loading one by name also makes it current. init must supply a Context before any
 * file access.
 */
package com.dallenia.falswf;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {

	/**
	 * Set by init; every file path in this class is built from this context's external files
	 * directory.
	 */
	private static Context mContext = null;
	
	/**
	 * The single instance, created on the first getInstance call; the private constructor stops
	 * other code from making more.
	 */
	private static ProfileManager instance = null;
	
	/**
	 * Live settings shared by all adjustment methods; null until getCurrentProfile or
	 * loadProfiles(String) fills it.
	 */
	private Profile currentProfile = null;
	
	/**
	 * zoomIn and zoomOut keep zoom between 50 and 500 in steps of 10; MOVE_STEP is the offset
	 * change per move call, and offsets have no bound.
	 */
	static final int MIN_ZOOM = 50, MAX_ZOOM = 500, ZOOM_STEP = 10,
			MOVE_STEP = 10;

	/**
	 * Must run before any method that touches files, since every path comes from this context.
	 */
	public static void init(Context context) {
		mContext = context;
	}

	public static ProfileManager getInstance() {
		if (instance == null) {
			instance = new ProfileManager();
		}
		return instance;
	}

	private ProfileManager() {
	}

	/**
	 * Returns the cached profile, building it once. If ".default" exists it is read and decoded;
	 * otherwise that file is created holding "{}" so later runs find it, and an empty object is
	 * decoded. Any failure, including an unset context or an unreadable file, leaves the profile
	 * decoded from "{}" instead of throwing.
	 */
	public Profile getCurrentProfile() {
		
		if(currentProfile==null){
			currentProfile = new Profile();

			String json = "{}";
			try {
				File file = new File(
						mContext.getExternalFilesDir(null), ".default");
				if (file.exists()) {
					BufferedReader br = new BufferedReader(new FileReader(
							file));
					StringBuffer sb = new StringBuffer();
					String readline;
					// Line breaks are dropped when joining; this does no harm to JSON, whose
					// string values cannot hold raw newlines.
					while ((readline = br.readLine()) != null) {
						sb.append(readline);
					}
					Log.e("ProfileManager", "getCurrentProfile json:"+ sb.toString());
					br.close();
					currentProfile.decodeJSON(sb.toString());
				} else {
					BufferedWriter bw = new BufferedWriter(new FileWriter(
							file));
					bw.write(json);
					bw.flush();
					bw.close();

					currentProfile.decodeJSON(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
				currentProfile.decodeJSON(json);
			}
		}
		return currentProfile;
	}
	
	/**
	 * zoom
	 */
	public void zoomIn(){
		// getCurrentProfile assigns the field, so currentProfile is non-null after this line. Only
		// the upper side is clamped here: at zoom 495, 495+10=505 exceeds 500 so zoom becomes 500,
		// and at 480 it becomes 490.
		if(currentProfile==null) getCurrentProfile();
		if((currentProfile.getZoom()+ZOOM_STEP) > MAX_ZOOM){
			currentProfile.setZoom(MAX_ZOOM);
		}else{
			currentProfile.setZoom(currentProfile.getZoom()+ZOOM_STEP);
		}
		saveDefaultProfile();
	}

	public void zoomOut(){
		if(currentProfile==null) getCurrentProfile();
		// Mirror of zoomIn: at 55, 55-10=45 falls below 50, so zoom becomes 50.
		if((currentProfile.getZoom()-ZOOM_STEP) < MIN_ZOOM){
			currentProfile.setZoom(MIN_ZOOM);
		}else{
			currentProfile.setZoom(currentProfile.getZoom()-ZOOM_STEP);
		}
		saveDefaultProfile();
	}

	public void moveTop(){
		if(currentProfile==null) getCurrentProfile();
		// Top falls by 10 here and rises in moveDown; left works the same way through moveLeft and
		// moveRight. Neither is bounded, so offsets can go negative or grow without limit.
		currentProfile.setTop(currentProfile.getTop()-MOVE_STEP);
		saveDefaultProfile();
	}
	
	public void moveLeft(){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setLeft(currentProfile.getLeft()-MOVE_STEP);
		saveDefaultProfile();
	}
	
	public void moveDown(){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setTop(currentProfile.getTop()+MOVE_STEP);
		saveDefaultProfile();
	}
	
	public void moveRight(){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setLeft(currentProfile.getLeft()+MOVE_STEP);
		saveDefaultProfile();
	}
	
	public void resetWebView(){
		if(currentProfile==null) getCurrentProfile();
		// Restores the origin offset and zoom 100, which lies between MIN_ZOOM and MAX_ZOOM.
		currentProfile.setTop(0);
		currentProfile.setLeft(0);
		currentProfile.setZoom(100);
		saveDefaultProfile();
	}
	
	public void setFullscreen(boolean val){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setFullscreen(val);
		saveDefaultProfile();
	}
	
	public void setLandscape(){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setLandscape(true);
		saveDefaultProfile();
	}
	
	public void setPortwait(){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setLandscape(false);
		saveDefaultProfile();
	}
	
	public void showGamePad(){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setGamepad(true);
		saveDefaultProfile();
	}
	
	public void hidenGamePad(){
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setGamepad(false);
		saveDefaultProfile();
	}
	
	public void moveKeypadDirection(int left, int top,int right,int bottom){
		// The four edges are stored as given, with no check that left is below right or top below
		// bottom, and then persisted.
		Log.e("moveKeypadDirection","position:"+ ""+left +","+top+","+right+","+bottom);
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setGamepad_direvtion_pos_left(left);
		currentProfile.setGamepad_direvtion_pos_top(top);
		currentProfile.setGamepad_direvtion_pos_right(right);
		currentProfile.setGamepad_direvtion_pos_bottom(bottom);
		saveDefaultProfile();
		
	}
	
	/**
	 * Same pattern as moveKeypadDirection, applied to the keyboard block's edges.
	 */
	public void moveKeypadKeyboard(int left, int top,int right,int bottom){
		Log.e("moveKeypadKeyboard","position:"+ ""+left +","+top+","+right+","+bottom);
		if(currentProfile==null) getCurrentProfile();
		currentProfile.setGamepad_keyboard_pos_left(left);
		currentProfile.setGamepad_keyboard_pos_top(top);
		currentProfile.setGamepad_keyboard_pos_right(right);
		currentProfile.setGamepad_keyboard_pos_bottom(bottom);
		saveDefaultProfile();
	}
	
	public void saveGamepadKeycode(Profile profile) {
		// Equality is decided by Profile.equals. A match replaces the current profile and is
		// written to ".default"; anything else goes only to its own "<filename>.profile" file and
		// leaves the current profile untouched.
		if(profile.equals(getCurrentProfile())){
			this.currentProfile = profile;
			saveDefaultProfile();
		}else{
			saveProfile(profile);
		}
	}
	
	private void saveDefaultProfile() {
		// Does nothing while no profile is loaded. FileWriter truncates and rewrites the whole
		// file; failures are only printed, so callers cannot tell whether the write happened.
		if(currentProfile!= null){
			String json = currentProfile.encodeJSON();
			Log.e("ProfileManager", "saveDefaultProfile json:"+ json);
			
			try {
				File file = new File(
						mContext.getExternalFilesDir(null), ".default");
					BufferedWriter bw = new BufferedWriter(new FileWriter(
							file));
					bw.write(json);
					bw.flush();
					bw.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a new Profile for each ".profile" file through loadProfiles(File), which leaves the
	 * current profile alone; an unreadable file adds a null entry. Order is whatever listFiles
	 * returns, which is unspecified, and the list is empty when the directory is unavailable.
	 */
	public List<Profile> listProfiles(){
		List<Profile> list  = new ArrayList<Profile>();
		File profiledir = mContext.getExternalFilesDir(null);
		if(profiledir == null){
			return list;
		}
		File[] files = profiledir.listFiles(new ProfileFilter());
		if(files != null && files.length > 0){
			for(File file : files){
				Profile p = loadProfiles(file);
				list.add(p);
			}
		}
		return list;
	}
	
	/**
	 * Lists the same files as listProfiles but reads none of them: "race.profile" becomes "race".
	 */
	public List<String> listProfilesName(){
		List<String> list  = new ArrayList<String>();
		File profiledir = mContext.getExternalFilesDir(null);
		if(profiledir != null ){
			File[] files = profiledir.listFiles(new ProfileFilter());
			if(files != null && files.length > 0){
				for(File file : files){
					list.add(getFileBaseName(file.getName()));
				}
			}
		}
		return list;
	}
	
	/**
	 * Checks only "<name>.profile", so name "race" looks for "race.profile" and ".default" never
	 * counts.
	 */
	public boolean isProfileExist(String name){
		if(mContext.getExternalFilesDir(null) != null ){
			File file = new File(mContext.getExternalFilesDir(null),name+".profile");
			if(file.exists()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes a profile under its own filename and returns true only when the write and close
	 * finished. Unlike saveProfile(String) it changes neither the current profile nor its name; an
	 * existing file of that name is overwritten.
	 */
	public boolean saveProfile(Profile profile){
		boolean result = false;
		try {
			File file = new File(mContext.getExternalFilesDir(null),profile.getFilename()+".profile");
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(profile.encodeJSON());
			bw.flush();
			bw.close();
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Saves the current settings under a new name. The name is given to the current profile only
	 * after the write succeeds, so a failed save keeps the old name; nothing happens while no
	 * profile is loaded.
	 */
	public void saveProfile(String filename) {
		if(currentProfile!= null){
			String json = currentProfile.encodeJSON();
			Log.e("ProfileManager", "saveProfile:"+ filename + ", json:"+ json);
			
			try {
				File file = new File(
						mContext.getExternalFilesDir(null), filename+".profile");
					BufferedWriter bw = new BufferedWriter(new FileWriter(
							file));
					bw.write(json);
					bw.flush();
					bw.close();
					currentProfile.setFilename(filename);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads "<filename>.profile", tags it with that name and makes it current. ".default" is not
	 * rewritten here, so it keeps the previous settings until the next adjustment saves. Returns
	 * null, keeping the current profile, when the file is missing or unreadable.
	 */
	public Profile loadProfiles(String filename){
		Profile profile = new Profile();
		try {
			File file = new File(
					mContext.getExternalFilesDir(null), filename+".profile");
			if(file.exists()){
				BufferedReader br = new BufferedReader(new FileReader(
						file));
				StringBuffer sb = new StringBuffer();
				String readline;
				while ((readline = br.readLine()) != null) {
					sb.append(readline);
				}
				br.close();
				Log.e("ProfileManager", "loadProfiles json:"+ sb.toString());
				profile.decodeJSON(sb.toString());
				profile.setFilename(filename);
				this.currentProfile = profile;
				return profile;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the given file into a new profile without making it current, naming it after the file
	 * without its extension; null for a null, missing or unreadable file.
	 */
	public Profile loadProfiles(File file){
		Profile profile = new Profile();
		if(file != null && file.exists()){
			try {
				BufferedReader br = new BufferedReader(new FileReader(
						file));
				StringBuffer sb = new StringBuffer();
				String readline;
				while ((readline = br.readLine()) != null) {
					sb.append(readline);
				}
				br.close();
				profile.decodeJSON(sb.toString());
				profile.setFilename(getFileBaseName(file.getName()));
				return profile;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * The result is true in every case, including a missing file or a failed delete.
	 */
	public boolean deleteProfile(String filename){
		File file = new File(mContext.getExternalFilesDir(null),filename+".profile");
		if(file.exists()){
			file.delete();
		}
		return true;
	}

	/**
	 * Cuts at the last dot: "a.b.profile" gives "a.b", ".default" gives "" because the dot is at
	 * index 0, and null, empty or dotless names come back unchanged.
	 */
	public static String getFileBaseName(String filename){
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
            	filename = filename.substring(0, dot);
            }
        }
        return filename;
	}
	
	/**
	 * Accepts only names ending in ".profile", so ".default" never appears in the lists.
	 */
	static class ProfileFilter implements FilenameFilter{

		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith(".profile");
		}
		
	}
	
	
	/**
	 * {
	        "U": [19, "UP"],
	        "D": [20, "DN"],
	        "L": [21, "LF"],
	        "R": [22, "RT"],

	        "A": [62, "SP"],
	        "B": [66, "ET"],
	        "C": [52, "X"],
	        "X": [29, "A"],
	        "Y": [47, "S"],
	        "Z": [32, "D"],
	    }
	 * @param kecodeJson
	 */
	public void setKeycode(String kecodeJson) {
		
		// Each key maps to an array [keycode, label]; a missing keycode falls back to that key's
		// default KeyEvent code and a missing label to a default label. Nothing happens unless a
		// profile is loaded, and nothing is written to disk here.
		if(currentProfile != null && kecodeJson != null){
			try {
				JSONObject jo = new JSONObject(kecodeJson);
				// A key that is absent or JSON null is cleared to code 0 and an empty label, so
				// every key left out of the input becomes unbound.
				if(!jo.isNull("U")){
					JSONArray jokey = jo.getJSONArray("U");
					currentProfile.setKey_up_code(jokey.optInt(0, KeyEvent.KEYCODE_DPAD_UP));
					currentProfile.setKey_up(jokey.optString(1, "UP"));
					// A label of "NULL" or "null" also clears the key, overriding the code read
					// just above.
					if("NULL".equals(jokey.optString(1, "UP")) || "null".equals(jokey.optString(1, "UP"))){
						currentProfile.setKey_up_code(0);
						currentProfile.setKey_up("");
					}
				}else{
					currentProfile.setKey_up_code(0);
					currentProfile.setKey_up("");
				}
				
				if(!jo.isNull("D")){
					JSONArray jokey = jo.getJSONArray("D");
					currentProfile.setKey_down_code(jokey.optInt(0, KeyEvent.KEYCODE_DPAD_DOWN));
					currentProfile.setKey_down(jokey.optString(1, "DN"));
					if("NULL".equals(jokey.optString(1, "DN")) || "null".equals(jokey.optString(1, "DN"))){
						currentProfile.setKey_down_code(0);
						currentProfile.setKey_down("");
					}
				}else{
					currentProfile.setKey_down_code(0);
					currentProfile.setKey_down("");
				}
				
				if(!jo.isNull("L")){
					JSONArray jokey = jo.getJSONArray("L");
					currentProfile.setKey_left_code(jokey.optInt(0, KeyEvent.KEYCODE_DPAD_LEFT));
					currentProfile.setKey_left(jokey.optString(1, "LF"));
					if("NULL".equals(jokey.optString(1, "LF")) || "null".equals(jokey.optString(1, "LF"))){
						currentProfile.setKey_left_code(0);
						currentProfile.setKey_left("");
					}
				}else{
					currentProfile.setKey_left_code(0);
					currentProfile.setKey_left("");
				}
				
				if(!jo.isNull("R")){
					JSONArray jokey = jo.getJSONArray("R");
					currentProfile.setKey_right_code(jokey.optInt(0, KeyEvent.KEYCODE_DPAD_RIGHT));
					currentProfile.setKey_right(jokey.optString(1, "RT"));
					if("NULL".equals(jokey.optString(1, "RT")) || "null".equals(jokey.optString(1, "RT"))){
						currentProfile.setKey_right_code(0);
						currentProfile.setKey_right("");
					}
				}else{
					currentProfile.setKey_right_code(0);
					currentProfile.setKey_right("");
				}
				
				// The six action keys follow the same pattern as the four direction keys, each
				// with its own default code and label.
				if(!jo.isNull("A")){
					JSONArray jokey = jo.getJSONArray("A");
					currentProfile.setKey_a_code(jokey.optInt(0, KeyEvent.KEYCODE_SPACE));
					currentProfile.setKey_a(jokey.optString(1, "SP"));
					if("NULL".equals(jokey.optString(1, "RT")) || "null".equals(jokey.optString(1, "RT"))){
						currentProfile.setKey_a_code(0);
						currentProfile.setKey_a("");
					}
				}else{
					currentProfile.setKey_a_code(0);
					currentProfile.setKey_a("");
				}
				
				if(!jo.isNull("B")){
					JSONArray jokey = jo.getJSONArray("B");
					currentProfile.setKey_b_code(jokey.optInt(0, KeyEvent.KEYCODE_ENTER));
					currentProfile.setKey_b(jokey.optString(1, "ET"));
					if("NULL".equals(jokey.optString(1, "RT")) || "null".equals(jokey.optString(1, "RT"))){
						currentProfile.setKey_b_code(0);
						currentProfile.setKey_b("");
					}
				}else{
					currentProfile.setKey_b_code(0);
					currentProfile.setKey_b("");
				}
				
				if(!jo.isNull("C")){
					JSONArray jokey = jo.getJSONArray("C");
					currentProfile.setKey_c_code(jokey.optInt(0, KeyEvent.KEYCODE_X));
					currentProfile.setKey_c(jokey.optString(1, "X"));
					if("NULL".equals(jokey.optString(1, "RT")) || "null".equals(jokey.optString(1, "RT"))){
						currentProfile.setKey_c_code(0);
						currentProfile.setKey_c("");
					}
				}else{
					currentProfile.setKey_c_code(0);
					currentProfile.setKey_c("");
				}
				
				if(!jo.isNull("X")){
					JSONArray jokey = jo.getJSONArray("X");
					currentProfile.setKey_x_code(jokey.optInt(0, KeyEvent.KEYCODE_A));
					currentProfile.setKey_x(jokey.optString(1, "A"));
					if("NULL".equals(jokey.optString(1, "RT")) || "null".equals(jokey.optString(1, "RT"))){
						currentProfile.setKey_x_code(0);
						currentProfile.setKey_x("");
					}
				}else{
					currentProfile.setKey_x_code(0);
					currentProfile.setKey_x("");
				}
				
				if(!jo.isNull("Y")){
					JSONArray jokey = jo.getJSONArray("Y");
					currentProfile.setKey_y_code(jokey.optInt(0, KeyEvent.KEYCODE_S));
					currentProfile.setKey_y(jokey.optString(1, "S"));
					if("NULL".equals(jokey.optString(1, "RT")) || "null".equals(jokey.optString(1, "RT"))){
						currentProfile.setKey_y_code(0);
						currentProfile.setKey_y("");
					}
				}else{
					currentProfile.setKey_y_code(0);
					currentProfile.setKey_y("");
				}
				
				if(!jo.isNull("Z")){
					JSONArray jokey = jo.getJSONArray("Z");
					currentProfile.setKey_z_code(jokey.optInt(0, KeyEvent.KEYCODE_D));
					currentProfile.setKey_z(jokey.optString(1, "D"));
					if("NULL".equals(jokey.optString(1, "RT")) || "null".equals(jokey.optString(1, "RT"))){
						currentProfile.setKey_z_code(0);
						currentProfile.setKey_z("");
					}
				}else{
					currentProfile.setKey_z_code(0);
					currentProfile.setKey_z("");
				}
				
			}catch(JSONException e){
				// A value that is not an array throws and ends parsing: keys handled before it
				// keep their new values and the rest keep their old ones.
				e.printStackTrace();
			}
		}
		
	}
	
}
