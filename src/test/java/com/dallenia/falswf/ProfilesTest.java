/*
 * Robolectric tests cover game-pad profiles: the editor activity and its key dialog, the save-as
 * dialog, the profile list dialog, and ProfileManager's key map, JSON defaults and file listing.
 * Most tests start the browser first and reach the editor either through the browser's buttons,
 * taking the intent it started, or from a hand-built intent. Results are checked in three places:
 * the editor's widgets and its profile field, the browser's pads after a result comes back, and
 * the JSON files in the app's external files folder, where the working profile is ".default" and
 * saved ones end in ".profile".
 */
package com.dallenia.falswf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Edit, save as, the profile list, the key map. */
public class ProfilesTest extends AppTestCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Seeds a profile file before the app or the list dialog reads it; an existing file is
	 * overwritten.
	 */
	private static void write(File dir, String name, String content) throws Exception {
		FileWriter writer = new FileWriter(new File(dir, name));
		writer.write(content);
		writer.close();
	}

	/**
	 * Decodes the file as UTF-8 so that JSON fields can be checked with contains.
	 */
	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	/** Taps the pad button and picks the line from the key list. */
	private static void pickKey(EditProfileActivity edit, int buttonId, String line) {
		click(edit, buttonId);
		// The button's click shows the key list as a DialogFragment tagged keyboardDialog.
		DialogFragment keys = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("keyboardDialog");
		ListView list = ((AlertDialog) keys.getDialog()).getListView();
		// The row index is the line's index in available_keys, so this relies on the dialog
		// listing that array in order.
		int index = Arrays.asList(edit.getResources().getStringArray(R.array.available_keys)).indexOf(line);
		list.performItemClick(null, index, index);
		idle();
	}

	/** Picks an entry of the bar's menu button. */
	private static void pickMenu(BrowserActivity browser, int itemId) {
		click(browser, R.id.menuButton);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup must be showing and hold exactly two entries before the item is run.
		assertTrue(shadowOf(menu).isShowing());
		assertEquals(2, menu.getMenu().size());
		// performIdentifierAction returns true only when an item with that id exists and its
		// action ran.
		assertTrue(menu.getMenu().performIdentifierAction(itemId, 0));
		idle();
	}

	private static EditProfileActivity startEdit(Intent intent) {
		// Whatever profile extra the intent carries is the profile the editor edits.
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
		idle();
		return edit;
	}

	/** The editor on a profile made from json, the app started first. */
	private static EditProfileActivity startEdit(String profileJson) throws Exception {
		startApp();
		Profile profile = new Profile();
		// decodeJSON fills every field the JSON leaves out with its default, as the defaults test
		// checks for {}.
		profile.decodeJSON(profileJson);
		return startEdit(new Intent().putExtra("profile", profile));
	}

	@Test
	public void editAssignsAKeyAndALayoutAndDoneRebuildsTheBarsPads() throws Exception {
		BrowserActivity browser = startApp();
		click(browser, R.id.editButton);
		ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
		// Edit starts the editor for a result under request code 3, and receiveResult later
		// matches that same intent.
		assertEquals(3, started.requestCode);
		EditProfileActivity edit = startEdit(started.intent);

		// The line "ENTER - 66" shows as "ET" and stores code 66.
		pickKey(edit, R.id.buttona, "ENTER - 66");
		assertEquals("ET", text(edit, R.id.buttona));
		((RadioGroup) edit.findViewById(R.id.radiogroup_gamepad_button_layout)).check(R.id.radio_gamepad_button_layout_24);
		// Button d exists once the 24 layout is picked.
		assertNotNull(edit.findViewById(R.id.buttond));
		// Done sits in the action bar's custom view; it writes .default and finishes with
		// RESULT_OK.
		click(edit.getSupportActionBar().getCustomView(), R.id.actionbar_done);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
		assertTrue(read(browser.getExternalFilesDir(null), ".default").contains("\"key_a_code\":66"));

		// Handing the result back makes the browser rebuild its pads from the saved profile, so
		// its a button reads ET and d appears.
		shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("ET", text(browser, R.id.buttona));
		assertNotNull(browser.findViewById(R.id.buttond));
	}

	@Test
	public void cancelAndUnpaidPremiumChoicesChangeNothing() throws Exception {
		BrowserActivity browser = startApp();
		click(browser, R.id.editButton);
		EditProfileActivity edit = startEdit(shadowOf(browser).getNextStartedActivity());

		((RadioGroup) edit.findViewById(R.id.radiogroup_gamepad_style)).check(R.id.radio_gamepad_style_red);
		// The red style and chain emitting are premium choices; with nothing paid, a dialog shows
		// and neither choice reaches the profile.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((RadioGroup) edit.findViewById(R.id.radiogroup_chain_emitt)).check(R.id.radio_chain_emitt_enabled);
		assertEquals(0, edit.profile.getGamepad_style());
		assertFalse(edit.profile.isChainEmittEnabled());

		// CLEAR empties the label and sets code 0, but only in the editor's copy.
		pickKey(edit, R.id.buttonb, "CLEAR");
		assertEquals("", text(edit, R.id.buttonb));
		assertEquals(0, edit.profile.getKey_b_code());
		// Cancel finishes as RESULT_CANCELED and leaves the working profile's b key on ENTER.
		click(edit.getSupportActionBar().getCustomView(), R.id.actionbar_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertEquals(KeyEvent.KEYCODE_ENTER, ProfileManager.getInstance().getCurrentProfile().getKey_b_code());
	}

	@Test
	public void keyLinesGiveShortNamesAndTheirCodes() throws Exception {
		startApp();
		// An empty intent carries no profile extra; the picks are read back from edit.profile.
		EditProfileActivity edit = startEdit(new Intent());
		// "L_SHIFT - 59" gives the short name LS with code 59, and "F - 34" gives F with code 34.
		pickKey(edit, R.id.buttonx, "L_SHIFT - 59");
		pickKey(edit, R.id.buttonleft, "F - 34");
		assertEquals("LS", edit.profile.getKey_x());
		assertEquals(59, edit.profile.getKey_x_code());
		assertEquals("F", text(edit, R.id.buttonleft));
		assertEquals(34, edit.profile.getKey_left_code());
	}

	@Test
	public void joystickDirectionPicksTheKeyOfItsArrow() throws Exception {
		// Direction layout 1 puts the joystick view on the editor.
		EditProfileActivity edit = startEdit("{\"gamepad_direction_layout\":1}");
		View stick = edit.findViewById(R.id.joystick);
		long now = SystemClock.uptimeMillis();
		// A touch at the top centre, x = half the width and y = 0, counts as the up arrow and
		// opens the key list for it.
		stick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0, 0));
		idle();
		DialogFragment keys = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("keyboardDialog");
		((AlertDialog) keys.getDialog()).getListView().performItemClick(null, 1, 1);
		// Row 1 of the list is the space key, shown as SP with KEYCODE_SPACE.
		assertEquals("SP", text(edit, R.id.buttonup));
		assertEquals(KeyEvent.KEYCODE_SPACE, edit.profile.getKey_up_code());
	}

	@Test
	public void saveAsRefusesABadNameAndSavesAGoodOne() throws Exception {
		BrowserActivity browser = startApp();
		pickMenu(browser, R.id.menu_save_profile);
		Dialog dialog = ((DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("saveProfileDialog")).getDialog();
		EditText name = (EditText) dialog.findViewById(R.id.editTextProfileName);
		File dir = browser.getExternalFilesDir(null);

		// "my pad" is refused: the warning shows save_profile_tips and no profile is listed.
		name.setText("my pad");
		dialog.findViewById(R.id.buttonok).performClick();
		idle();
		assertEquals(browser.getString(R.string.save_profile_tips), ((TextView) dialog.findViewById(R.id.warningTextView)).getText().toString());
		assertEquals(Collections.emptyList(), ProfileManager.getInstance().listProfilesName());

		// "pad_2" is accepted: it is saved as pad_2.profile, becomes the current profile, and the
		// dialog closes.
		name.setText("pad_2");
		dialog.findViewById(R.id.buttonok).performClick();
		idle();
		assertTrue(new File(dir, "pad_2.profile").exists());
		assertEquals("pad_2", ProfileManager.getInstance().getCurrentProfile().getFilename());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void profileListEditsDeletesAndLoads() throws Exception {
		BrowserActivity browser = startApp();
		File dir = browser.getExternalFilesDir(null);
		// The small profile sets only zoom, so the edit below must keep zoom 60 while adding the
		// colour.
		write(dir, "big.profile", "{\"gamepad_button_layout\":9,\"landscape\":true}");
		write(dir, "small.profile", "{\"zoom\":60}");
		pickMenu(browser, R.id.menu_profiles);
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		ProfileListAdapter adapter = (ProfileListAdapter) list.getAdapter();
		assertEquals(2, adapter.getCount());
		// The order of the two names is not fixed, so the row of small is looked up.
		int small = adapter.getItem(0).equals("small") ? 0 : 1;

		// The row's edit button starts the editor for a result, carrying the profile whose
		// filename has no .profile ending.
		adapter.getView(small, null, list).findViewById(R.id.imageEditButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals("small", ((Profile) started.intent.getSerializableExtra("profile")).getFilename());
		EditProfileActivity edit = startEdit(started.intent);
		((RadioGroup) edit.findViewById(R.id.radiogroup_background_color)).check(R.id.radio_background_color_black);
		click(edit.getSupportActionBar().getCustomView(), R.id.actionbar_done);
		// The black background is stored as 2, and the fields already in the file survive the
		// save.
		assertTrue(read(dir, "small.profile").contains("\"swf_background_color\":2"));
		assertTrue(read(dir, "small.profile").contains("\"zoom\":60"));

		// A new row view from the same adapter is used; delete removes both the file and the name
		// in profileList.
		adapter.getView(small, null, list).findViewById(R.id.imageDeleteButton).performClick();
		assertFalse(new File(dir, "small.profile").exists());
		assertEquals(Collections.singletonList("big"), adapter.profileList);

		// Clicking the one remaining row loads big: its layout 9 brings button d, and landscape
		// fixes the orientation.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals("big", ProfileManager.getInstance().getCurrentProfile().getFilename());
		assertNotNull(browser.findViewById(R.id.buttond));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void editorScrollsToTheLastButtonOfAWideLayout() throws Exception {
		// On a 360dp screen, layout 7 is wide enough that button z lies past the right edge until
		// the view is scrolled.
		EditProfileActivity edit = startEdit("{\"gamepad_button_layout\":7,\"gamepad_direction_layout\":1}");
		HorizontalScrollView scroll = (HorizontalScrollView) edit.findViewById(R.id.content_keypad).getParent();
		// Scrolling by the full content width is clamped to the farthest position; onScreen is
		// inherited from AppTestCase.
		scroll.scrollTo(scroll.getChildAt(0).getWidth(), 0);
		// z must lie inside the window after the scroll, so that the tap below reaches it.
		assertTrue(onScreen(edit.getWindow().getDecorView()).contains(onScreen(edit.findViewById(R.id.buttonz))));

		pickKey(edit, R.id.buttonz, "F - 34");
		assertEquals("F", text(edit, R.id.buttonz));
		assertEquals(34, edit.profile.getKey_z_code());
	}

	@Test
	public void keyMapSetsClearsAndKeepsKeys() throws Exception {
		startApp();
		ProfileManager manager = ProfileManager.getInstance();
		// U gets both code and name; A, with only a code, gets the short name SP; B null and C
		// named "NULL" end at code 0; X named "null" ends with an empty name; down, left out, ends
		// at code 0.
		manager.setKeycode("{\"U\":[51,\"W\"],\"A\":[62],\"B\":null,\"C\":[52,\"NULL\"],\"X\":[29,\"null\"]}");
		Profile profile = manager.getCurrentProfile();
		assertEquals(51, profile.getKey_up_code());
		assertEquals("W", profile.getKey_up());
		assertEquals("SP", profile.getKey_a());
		assertEquals(0, profile.getKey_b_code());
		assertEquals(0, profile.getKey_c_code());
		assertEquals("", profile.getKey_x());
		assertEquals(0, profile.getKey_down_code());

		// Text that is not JSON changes nothing.
		manager.setKeycode("not json");
		assertEquals(51, profile.getKey_up_code());
	}

	@Test
	public void saveGamepadKeycodeReplacesTheWorkingProfileOnlyWhenItIsTheSame() throws Exception {
		BrowserActivity browser = startApp();
		File dir = browser.getExternalFilesDir(null);
		ProfileManager manager = ProfileManager.getInstance();
		Profile working = manager.getCurrentProfile();
		Profile other = new Profile();
		other.decodeJSON("{\"zoom\":200}");
		other.setFilename("other");
		// A profile under another name is written to its own file, and the working profile object
		// stays in place.
		manager.saveGamepadKeycode(other);
		assertTrue(read(dir, "other.profile").contains("\"zoom\":200"));
		assertSame(working, manager.getCurrentProfile());

		// The clone keeps the working profile's filename, so saving it replaces the working
		// profile and writes .default.
		Profile same = (Profile) working.clone();
		same.setZoom(300);
		manager.saveGamepadKeycode(same);
		assertSame(same, manager.getCurrentProfile());
		assertTrue(read(dir, ".default").contains("\"zoom\":300"));
	}

	@Test
	public void profileDefaultsABadDefaultFileAndListing() throws Exception {
		// The files are written before startApp so that the app finds them when it starts.
		File dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		write(dir, ".default", "not json");
		write(dir, "a.b.profile", "{}");
		write(dir, "pad.profile", "{\"gamepad_size\":6}");
		write(dir, "x.PROFILE", "{}");
		startApp();
		// A .default that is not JSON falls back to the defaults, which give zoom 100.
		assertEquals(100, ProfileManager.getInstance().getCurrentProfile().getZoom());

		Profile defaults = new Profile();
		defaults.decodeJSON("{}");
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, defaults.getKey_up_code());
		assertEquals(KeyEvent.KEYCODE_D, defaults.getKey_e_code());
		assertEquals(Profile.GAMEPAD_SIZE_100, defaults.getGamepad_size());

		List<String> names = ProfileManager.getInstance().listProfilesName();
		Collections.sort(names);
		// Only names ending in lower-case .profile are listed, cut at the last dot: a.b.profile
		// gives a.b, while x.PROFILE and .default are left out.
		assertEquals(Arrays.asList("a.b", "pad"), names);
		assertEquals("", ProfileManager.getFileBaseName(".default"));
		assertEquals("plain", ProfileManager.getFileBaseName("plain"));
		for (Profile profile : ProfileManager.getInstance().listProfiles()) {
			// pad sets size 6, while a.b with {} gets the default, which equals GAMEPAD_SIZE_100
			// and is therefore 3.
			assertEquals(profile.getFilename().equals("pad") ? 6 : 3, profile.getGamepad_size());
		}
	}
}
