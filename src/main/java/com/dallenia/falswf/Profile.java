/*
 * Holds one profile's player settings (zoom, offset, fullscreen and orientation flags, on-screen
 * gamepad edge positions, key codes with their short labels, and int-coded style, size, layout and
 * rendering choices) and converts them to and from a flat JSON string. decodeJSON and encodeJSON
 * use the same key names, so an encoded string decodes back to the same values. keybord, mouse and
 * filename sit outside that JSON and are set only through their setters. Profiles compare and hash
 * by filename alone, and clone gives a field-by-field copy.
 */
package com.dallenia.falswf;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import android.view.KeyEvent;

public class Profile implements Serializable, Cloneable {
	/**
	 * Choices for gamepad_direction_layout; decodeJSON falls back to
	 * GAMEPAD_DIRECTION_LAYOUT_DPAD, code 0.
	 */
	static final int GAMEPAD_DIRECTION_LAYOUT_DPAD = 0;
	static final int GAMEPAD_DIRECTION_LAYOUT_JOYSTICK = 1;
	static final int GAMEPAD_DIRECTION_LAYOUT_41 = 2;
	
	/**
	 * Choices for gamepad_button_layout, default GAMEPAD_BUTTON_LAYOUT_23, code 0. None of these
	 * constant groups is range-checked: any int read from JSON or passed to a setter is stored and
	 * encoded as is, so "gamepad_button_layout": 42 stays 42.
	 */
	static final int GAMEPAD_BUTTON_LAYOUT_23 = 0;
	static final int GAMEPAD_BUTTON_LAYOUT_32 = 1;
	static final int GAMEPAD_BUTTON_LAYOUT_22 = 2;
	static final int GAMEPAD_BUTTON_LAYOUT_12 = 3;
	static final int GAMEPAD_BUTTON_LAYOUT_21 = 4;
	static final int GAMEPAD_BUTTON_LAYOUT_14 = 5;
	static final int GAMEPAD_BUTTON_LAYOUT_41 = 6;
	static final int GAMEPAD_BUTTON_LAYOUT_16 = 7;
	static final int GAMEPAD_BUTTON_LAYOUT_61 = 8;
	static final int GAMEPAD_BUTTON_LAYOUT_24 = 9;

	/**
	 * Choices for gamepad_style; the decodeJSON default is GAMEPAD_STYLE_COLORFUL, code 0.
	 */
	static final int GAMEPAD_STYLE_COLORFUL = 0;
	static final int GAMEPAD_STYLE_CRYSTAL = 1;
	static final int GAMEPAD_STYLE_WHITE = 2;
	static final int GAMEPAD_STYLE_RED = 3;

	/**
	 * Choices for gamepad_size; the decodeJSON default is GAMEPAD_SIZE_100, which is code 3, not
	 * 0.
	 */
	static final int GAMEPAD_SIZE_150 = 0;
	static final int GAMEPAD_SIZE_130 = 1;
	static final int GAMEPAD_SIZE_110 = 2;
	static final int GAMEPAD_SIZE_100 = 3;
	static final int GAMEPAD_SIZE_90 = 4;
	static final int GAMEPAD_SIZE_70 = 5;
	static final int GAMEPAD_SIZE_50 = 6;

	/**
	 * Choices for swf_background_color; the decodeJSON default is code 0.
	 */
	static final int SWF_BACKGROUND_COLOR_TRANPARENT = 0;
	static final int SWF_BACKGROUND_COLOR_WHITE = 1;
	static final int SWF_BACKGROUND_COLOR_BLACK = 2;

	/**
	 * Choices for swf_rendering_mode; the decodeJSON default is SWF_RENDERING_MODE_FLASH, code 0.
	 */
	static final int SWF_RENDERING_MODE_FLASH = 0;
	static final int SWF_RENDERING_MODE_AIR = 1;
	static final int SWF_RENDERING_MODE_MOZILLA = 2;

	/**
	 * Fixed so that Java serialization keeps reading stored Profiles while the field set stays
	 * compatible; changing the number makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -7543899185457078032L;

	/**
	 * Starts at 100, the same value decodeJSON uses for a missing "zoom" key, while the other int
	 * settings start at 0.
	 */
	private int zoom = 100;

	private int left = 0;
	private int top = 0;
	private boolean fullscreen = false;
	private boolean landscape = false;
	private boolean gamepad = false;

	/**
	 * Edges of the direction pad's placement, followed by the same four edges for the
	 * gamepad_keyboard group; each is a plain int that starts at 0 and is saved under its own
	 * field name, spelling included.
	 */
	int gamepad_direvtion_pos_bottom;
	int gamepad_direvtion_pos_left;
	int gamepad_direvtion_pos_right;
	int gamepad_direvtion_pos_top;

	int gamepad_keyboard_pos_bottom;
	int gamepad_keyboard_pos_left;
	int gamepad_keyboard_pos_right;
	int gamepad_keyboard_pos_top;

	/**
	 * Key codes for each direction and button. A new Profile leaves them at 0, while decodeJSON
	 * fills KeyEvent defaults such as KEYCODE_DPAD_UP for up and KEYCODE_SPACE for a.
	 */
	int key_up_code = 0;
	int key_down_code = 0;
	int key_left_code = 0;
	int key_right_code = 0;

	int key_a_code = 0;
	int key_b_code = 0;
	int key_c_code = 0;
	int key_x_code = 0;
	int key_y_code = 0;
	int key_z_code = 0;
	int key_d_code = 0;
	int key_e_code = 0;

	/**
	 * Short labels paired with the key codes above, for example "UP" with key_up_code and "SP"
	 * with key_a_code after decodeJSON("{}"); on a new Profile they are empty.
	 */
	String key_up = "";
	String key_down = "";
	String key_left = "";
	String key_right = "";

	String key_a = "";
	String key_b = "";
	String key_c = "";
	String key_x = "";
	String key_y = "";
	String key_z = "";
	String key_d = "";
	String key_e = "";
	
	/**
	 * Int codes from the constant groups above. A new Profile holds 0 in each, which for
	 * gamepad_size means GAMEPAD_SIZE_150 instead of the GAMEPAD_SIZE_100 that decodeJSON("{}")
	 * sets.
	 */
	int gamepad_style;
	int gamepad_size;
	int swf_background_color;
	int swf_rendering_mode;
	int gamepad_button_layout;
	int gamepad_direction_layout;

	/**
	 * Saved under the JSON key "chain_emitt", not under its field name.
	 */
	boolean isChainEmittEnabled = false;

	/**
	 * Neither decodeJSON nor encodeJSON touches these flags, so their values carry over only
	 * through Java serialization, clone or their setters.
	 */
	private boolean keybord = false;
	private boolean mouse = false;

	/**
	 * The only field equals and hashCode look at; it is also absent from the JSON form.
	 */
	private String filename;

	/**
	 * Leaves every field at its declared default; calling decodeJSON("{}") afterwards gives the
	 * JSON defaults instead.
	 */
	public Profile() {
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Overwrites every JSON-backed field and uses the defaults given here for absent keys, so "{}"
	 * yields a full default profile. If jsonStr is not a JSON object, the constructor throws, the
	 * exception is printed, and the profile takes the defaults of "{}". keybord, mouse and filename
	 * are always left as they are.
	 */
	public void decodeJSON(String jsonStr) {
		JSONObject jo;
		try {
			// Parsing is the step that can throw here. The opt getters below return their given
			// fallback when a key is absent or its value can't be coerced to the asked type.
			jo = new JSONObject(jsonStr);

			setZoom(jo.optInt("zoom", 100));

			setTop(jo.optInt("top", 0));
			setLeft(jo.optInt("left", 0));
			setFullscreen(jo.optBoolean("fullscreen", false));
			setLandscape(jo.optBoolean("landscape", false));
			setGamepad(jo.optBoolean("gamepad", false));

			// Each edge falls back to 0 on its own, so a JSON with only some edges mixes saved and
			// default values.
			setGamepad_direvtion_pos_bottom(jo.optInt("gamepad_direvtion_pos_bottom", 0));
			setGamepad_direvtion_pos_top(jo.optInt("gamepad_direvtion_pos_top", 0));
			setGamepad_direvtion_pos_left(jo.optInt("gamepad_direvtion_pos_left", 0));
			setGamepad_direvtion_pos_right(jo.optInt("gamepad_direvtion_pos_right", 0));
			setGamepad_keyboard_pos_bottom(jo.optInt("gamepad_keyboard_pos_bottom", 0));
			setGamepad_keyboard_pos_top(jo.optInt("gamepad_keyboard_pos_top", 0));
			setGamepad_keyboard_pos_left(jo.optInt("gamepad_keyboard_pos_left", 0));
			setGamepad_keyboard_pos_right(jo.optInt("gamepad_keyboard_pos_right", 0));
			// Each code and its label fall back independently: a JSON holding only "key_up_code"
			// keeps that code but still gets the label "UP".
			setKey_up_code(jo.optInt("key_up_code", KeyEvent.KEYCODE_DPAD_UP));
			setKey_up(jo.optString("key_up", "UP"));
			setKey_down_code(jo.optInt("key_down_code", KeyEvent.KEYCODE_DPAD_DOWN));
			setKey_down(jo.optString("key_down", "DN"));
			setKey_left_code(jo.optInt("key_left_code", KeyEvent.KEYCODE_DPAD_LEFT));
			setKey_left(jo.optString("key_left", "LF"));
			setKey_right_code(jo.optInt("key_right_code", KeyEvent.KEYCODE_DPAD_RIGHT));
			setKey_right(jo.optString("key_right", "RT"));
			setKey_a_code(jo.optInt("key_a_code", KeyEvent.KEYCODE_SPACE));
			setKey_a(jo.optString("key_a", "SP"));
			setKey_b_code(jo.optInt("key_b_code", KeyEvent.KEYCODE_ENTER));
			setKey_b(jo.optString("key_b", "ET"));
			setKey_c_code(jo.optInt("key_c_code", KeyEvent.KEYCODE_X));
			setKey_c(jo.optString("key_c", "X"));
			setKey_x_code(jo.optInt("key_x_code", KeyEvent.KEYCODE_A));
			setKey_x(jo.optString("key_x", "A"));
			setKey_y_code(jo.optInt("key_y_code", KeyEvent.KEYCODE_S));
			setKey_y(jo.optString("key_y", "S"));
			setKey_z_code(jo.optInt("key_z_code", KeyEvent.KEYCODE_D));
			setKey_z(jo.optString("key_z", "D"));
			setKey_d_code(jo.optInt("key_d_code", KeyEvent.KEYCODE_D));
			setKey_d(jo.optString("key_d", "D"));
			setKey_e_code(jo.optInt("key_e_code", KeyEvent.KEYCODE_D));
			setKey_e(jo.optString("key_e", "D"));
			setGamepad_size(jo.optInt("gamepad_size", GAMEPAD_SIZE_100));
			setGamepad_style(jo.optInt("gamepad_style", GAMEPAD_STYLE_COLORFUL));
			setSwf_background_color(jo.optInt("swf_background_color", SWF_BACKGROUND_COLOR_TRANPARENT));
			setSwf_rendering_mode(jo.optInt("swf_rendering_mode", SWF_RENDERING_MODE_FLASH));
			setGamepad_button_layout(jo.optInt("gamepad_button_layout", GAMEPAD_BUTTON_LAYOUT_23));
			setGamepad_direction_layout(jo.optInt("gamepad_direction_layout", GAMEPAD_DIRECTION_LAYOUT_DPAD));
			// Reads "chain_emitt", the key encodeJSON writes for this flag.
			setChainEmittEnabled(jo.optBoolean("chain_emitt", false));

		} catch (JSONException e) {
			e.printStackTrace();
			// The recursion goes one level deep: "{}" always parses, so the second call sets every
			// default and returns.
			decodeJSON("{}");
		}

	}

	/**
	 * Writes exactly the keys decodeJSON reads, filled with the current values, so
	 * decodeJSON(encodeJSON()) restores them; keybord, mouse and filename are left out.
	 */
	public String encodeJSON() {
		JSONObject jo = new JSONObject();

		try {
			jo.put("zoom", getZoom());

			jo.put("top", getTop());
			jo.put("left", getLeft());
			jo.put("fullscreen", isFullscreen());
			jo.put("landscape", isLandscape());
			jo.put("gamepad", isGamepad());
			jo.put("gamepad_direvtion_pos_top", getGamepad_direvtion_pos_top());
			jo.put("gamepad_direvtion_pos_left", getGamepad_direvtion_pos_left());
			jo.put("gamepad_direvtion_pos_right", getGamepad_direvtion_pos_right());
			jo.put("gamepad_direvtion_pos_bottom", getGamepad_direvtion_pos_bottom());

			jo.put("gamepad_keyboard_pos_top", getGamepad_keyboard_pos_top());
			jo.put("gamepad_keyboard_pos_left", getGamepad_keyboard_pos_left());
			jo.put("gamepad_keyboard_pos_right", getGamepad_keyboard_pos_right());
			jo.put("gamepad_keyboard_pos_bottom", getGamepad_keyboard_pos_bottom());

			jo.put("key_up_code", getKey_up_code());
			jo.put("key_down_code", getKey_down_code());
			jo.put("key_left_code", getKey_left_code());
			jo.put("key_right_code", getKey_right_code());
			jo.put("key_up", getKey_up());
			jo.put("key_down", getKey_down());
			jo.put("key_left", getKey_left());
			jo.put("key_right", getKey_right());
			jo.put("key_a_code", getKey_a_code());
			jo.put("key_b_code", getKey_b_code());
			jo.put("key_c_code", getKey_c_code());
			jo.put("key_x_code", getKey_x_code());
			jo.put("key_y_code", getKey_y_code());
			jo.put("key_z_code", getKey_z_code());
			jo.put("key_d_code", getKey_d_code());
			jo.put("key_e_code", getKey_e_code());
			jo.put("key_a", getKey_a());
			jo.put("key_b", getKey_b());
			jo.put("key_c", getKey_c());
			jo.put("key_x", getKey_x());
			jo.put("key_y", getKey_y());
			jo.put("key_z", getKey_z());
			jo.put("key_d", getKey_d());
			jo.put("key_e", getKey_e());
			jo.put("gamepad_size", getGamepad_size());
			jo.put("gamepad_style", getGamepad_style());
			jo.put("swf_background_color", getSwf_background_color());
			jo.put("swf_rendering_mode", getSwf_rendering_mode());
			jo.put("gamepad_button_layout", getGamepad_button_layout());
			jo.put("gamepad_direction_layout", getGamepad_direction_layout());
			jo.put("chain_emitt", isChainEmittEnabled());

		} catch (JSONException e) {
			// After a failure the object built so far is still returned, so later keys may be
			// missing, and decodeJSON would then fill those with their defaults.
			e.printStackTrace();
		}
		return jo.toString();
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public boolean isGamepad() {
		return gamepad;
	}

	public void setGamepad(boolean gamepad) {
		this.gamepad = gamepad;
	}

	/**
	 * keybord and mouse are read and written only through these accessors, never through JSON.
	 */
	public boolean isKeybord() {
		return keybord;
	}

	public void setKeybord(boolean keybord) {
		this.keybord = keybord;
	}

	public boolean isMouse() {
		return mouse;
	}

	public void setMouse(boolean mouse) {
		this.mouse = mouse;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public int getKey_up_code() {
		return key_up_code;
	}

	public void setKey_up_code(int key_up_code) {
		this.key_up_code = key_up_code;
	}

	public int getKey_down_code() {
		return key_down_code;
	}

	public void setKey_down_code(int key_down_code) {
		this.key_down_code = key_down_code;
	}

	public int getKey_left_code() {
		return key_left_code;
	}

	public void setKey_left_code(int key_left_code) {
		this.key_left_code = key_left_code;
	}

	public int getKey_right_code() {
		return key_right_code;
	}

	public void setKey_right_code(int key_right_code) {
		this.key_right_code = key_right_code;
	}

	public int getKey_a_code() {
		return key_a_code;
	}

	public void setKey_a_code(int key_a_code) {
		this.key_a_code = key_a_code;
	}

	public int getKey_b_code() {
		return key_b_code;
	}

	public void setKey_b_code(int key_b_code) {
		this.key_b_code = key_b_code;
	}

	public int getKey_c_code() {
		return key_c_code;
	}

	public void setKey_c_code(int key_c_code) {
		this.key_c_code = key_c_code;
	}

	public int getKey_x_code() {
		return key_x_code;
	}

	public void setKey_x_code(int key_x_code) {
		this.key_x_code = key_x_code;
	}

	public int getKey_y_code() {
		return key_y_code;
	}

	public void setKey_y_code(int key_y_code) {
		this.key_y_code = key_y_code;
	}

	public int getKey_z_code() {
		return key_z_code;
	}

	public void setKey_z_code(int key_z_code) {
		this.key_z_code = key_z_code;
	}

	public int getKey_d_code() {
		return key_d_code;
	}

	public void setKey_d_code(int key_d_code) {
		this.key_d_code = key_d_code;
	}

	public int getKey_e_code() {
		return key_e_code;
	}

	public void setKey_e_code(int key_e_code) {
		this.key_e_code = key_e_code;
	}

	public int getGamepad_direvtion_pos_top() {
		return gamepad_direvtion_pos_top;
	}

	public void setGamepad_direvtion_pos_top(int gamepad_direvtion_pos_top) {
		this.gamepad_direvtion_pos_top = gamepad_direvtion_pos_top;
	}

	public int getGamepad_keyboard_pos_bottom() {
		return gamepad_keyboard_pos_bottom;
	}

	public void setGamepad_keyboard_pos_bottom(int gamepad_keyboard_pos_bottom) {
		this.gamepad_keyboard_pos_bottom = gamepad_keyboard_pos_bottom;
	}

	public int getGamepad_keyboard_pos_right() {
		return gamepad_keyboard_pos_right;
	}

	public void setGamepad_keyboard_pos_right(int gamepad_keyboard_pos_right) {
		this.gamepad_keyboard_pos_right = gamepad_keyboard_pos_right;
	}

	public int getGamepad_keyboard_pos_left() {
		return gamepad_keyboard_pos_left;
	}

	public void setGamepad_keyboard_pos_left(int gamepad_keyboard_pos_left) {
		this.gamepad_keyboard_pos_left = gamepad_keyboard_pos_left;
	}

	public int getGamepad_keyboard_pos_top() {
		return gamepad_keyboard_pos_top;
	}

	public void setGamepad_keyboard_pos_top(int gamepad_keyboard_pos_top) {
		this.gamepad_keyboard_pos_top = gamepad_keyboard_pos_top;
	}

	public int getGamepad_direvtion_pos_bottom() {
		return gamepad_direvtion_pos_bottom;
	}

	public void setGamepad_direvtion_pos_bottom(int gamepad_direvtion_pos_bottom) {
		this.gamepad_direvtion_pos_bottom = gamepad_direvtion_pos_bottom;
	}

	public int getGamepad_direvtion_pos_right() {
		return gamepad_direvtion_pos_right;
	}

	public void setGamepad_direvtion_pos_right(int gamepad_direvtion_pos_right) {
		this.gamepad_direvtion_pos_right = gamepad_direvtion_pos_right;
	}

	public int getGamepad_direvtion_pos_left() {
		return gamepad_direvtion_pos_left;
	}

	public void setGamepad_direvtion_pos_left(int gamepad_direvtion_pos_left) {
		this.gamepad_direvtion_pos_left = gamepad_direvtion_pos_left;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Uses filename alone, to match equals; a null filename hashes to 31 (31 * 1 + 0).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((filename == null) ? 0 : filename.hashCode());
		return result;
	}

	/**
	 * Two Profiles are equal when both filenames are null or are equal strings, even if every
	 * other setting differs. A subclass instance never equals a plain Profile because of the
	 * getClass check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Profile other = (Profile) obj;
		if (filename == null) {
			if (other.filename != null)
				return false;
		} else if (!filename.equals(other.filename))
			return false;
		return true;
	}

	/**
	 * Field-by-field copy from Object.clone. Every field is a primitive or a String, so setters on
	 * the copy never change the original. The copy keeps the same filename, so it equals the
	 * original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getKey_up() {
		return key_up;
	}

	public void setKey_up(String key_up) {
		this.key_up = key_up;
	}

	public String getKey_down() {
		return key_down;
	}

	public void setKey_down(String key_down) {
		this.key_down = key_down;
	}

	public String getKey_left() {
		return key_left;
	}

	public void setKey_left(String key_left) {
		this.key_left = key_left;
	}

	public String getKey_right() {
		return key_right;
	}

	public void setKey_right(String key_right) {
		this.key_right = key_right;
	}

	public String getKey_a() {
		return key_a;
	}

	public void setKey_a(String key_a) {
		this.key_a = key_a;
	}

	public String getKey_b() {
		return key_b;
	}

	public void setKey_b(String key_b) {
		this.key_b = key_b;
	}

	public String getKey_c() {
		return key_c;
	}

	public void setKey_c(String key_c) {
		this.key_c = key_c;
	}

	public String getKey_x() {
		return key_x;
	}

	public void setKey_x(String key_x) {
		this.key_x = key_x;
	}

	public String getKey_y() {
		return key_y;
	}

	public void setKey_y(String key_y) {
		this.key_y = key_y;
	}

	public String getKey_z() {
		return key_z;
	}

	public void setKey_z(String key_z) {
		this.key_z = key_z;
	}

	public String getKey_d() {
		return key_d;
	}

	public void setKey_d(String key_d) {
		this.key_d = key_d;
	}

	public String getKey_e() {
		return key_e;
	}

	public void setKey_e(String key_e) {
		this.key_e = key_e;
	}

	public int getGamepad_style() {
		return gamepad_style;
	}

	public void setGamepad_style(int gamepad_style) {
		this.gamepad_style = gamepad_style;
	}

	public int getGamepad_size() {
		return gamepad_size;
	}

	public void setGamepad_size(int gamepad_size) {
		this.gamepad_size = gamepad_size;
	}

	public int getSwf_background_color() {
		return swf_background_color;
	}

	public void setSwf_background_color(int swf_background_color) {
		this.swf_background_color = swf_background_color;
	}

	public int getSwf_rendering_mode() {
		return swf_rendering_mode;
	}

	public void setSwf_rendering_mode(int swf_rendering_mode) {
		this.swf_rendering_mode = swf_rendering_mode;
	}

	public int getGamepad_button_layout() {
		return gamepad_button_layout;
	}

	public void setGamepad_button_layout(int gamepad_button_layout) {
		this.gamepad_button_layout = gamepad_button_layout;
	}

	public int getGamepad_direction_layout() {
		return gamepad_direction_layout;
	}

	public void setGamepad_direction_layout(int gamepad_direction_layout) {
		this.gamepad_direction_layout = gamepad_direction_layout;
	}

	public boolean isChainEmittEnabled() {
		return isChainEmittEnabled;
	}

	public void setChainEmittEnabled(boolean chainEmittEnabled) {
		isChainEmittEnabled = chainEmittEnabled;
	}
}
