/*
 * Robolectric tests cover opening a game: the browser's Open button, the permission request in
 * front of it, the SWFChooseActivity file list and its navigation, and the page the browser loads
 * for the chosen path. Each test builds a fresh folder tree with games() and points the chooser's
 * static lastPath at it before any chooser starts, because a new chooser opens in that folder.
 * Helpers read the chooser's rows from its adapter as "name|count" strings, click rows by name,
 * and fetch the browser web view's last loadDataWithBaseURL.
 */
package com.dallenia.falswf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Open button, the .swf chooser and the page of the chosen game. */
public class OpenGameTest extends AppTestCase {
	/**
	 * Granted or denied per test to steer the Open button toward the chooser or toward the
	 * permission request.
	 */
	private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

	/**
	 * JUnit gives each test a fresh root and deletes it afterwards, so games() can call
	 * newFolder("games") once per test; a second call would fail because the folder exists.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void openChooseSwfLoadsItsPageOnProfileColour() throws Exception {
		BrowserActivity activity = startApp();
		// Black must reach the loaded page as bgcolor #000000, which the last assertion checks.
		ProfileManager.getInstance().getCurrentProfile().setSwf_background_color(Profile.SWF_BACKGROUND_COLOR_BLACK);
		File games = games();
		// The chooser opens in lastPath, so its first listing is the games tree.
		SWFChooseActivity.lastPath = games.getPath();
		// The permission is granted up front so that Open skips the request and starts the chooser
		// at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);

		click(activity, R.id.swfButton);
		ShadowActivity.IntentForResult started = startedChooser(activity);
		assertNotNull("Open started no chooser", started);
		// The chooser is built from the very intent Open started, so its result can be handed back
		// under the same request.
		Activity chooser = pick(started.intent, "game.swf");

		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertNotNull("the chooser's result lost its intent", result);
		// receiveResult looks up the request code of started.intent and calls the browser's
		// onActivityResult; idle then runs posted work before the page is read.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		idle();

		String page = loaded(activity).data;
		String path = new File(games, "game.swf").getAbsolutePath();
		assertTrue(page, page.contains("src=\"file://" + path + "\""));
		assertTrue(page, page.contains("bgcolor=\"#000000\""));
	}

	@Test
	public void chooserListsParentThenFoldersWithCountsThenFiles() throws Exception {
		File games = games();
		SWFChooseActivity.lastPath = games.getPath();
		List<String> rows = rows(chooser());

		// Row 0 is the parent link with an empty count. The two folders come next, then the two
		// files; each pair is sorted because File listing order is not specified.
		assertEquals("..|", rows.get(0));
		assertEquals(Arrays.asList("empty|0 items", "sub|1 item"), sorted(rows.subList(1, 3)));
		assertEquals(Arrays.asList("game.swf|", "notes.txt|"), sorted(rows.subList(3, 5)));
		assertEquals(5, rows.size());
	}

	@Test
	public void chooserStartsAtStorageThenAtLastFolderEnteredAndDotDotGoesUp() throws Exception {
		// This test sets no lastPath and expects the first chooser to show games under this
		// folder.
		File storage = new File(Constants.EXTERNAL_STORAGE);
		new File(storage, "games").mkdirs();
		SWFChooseActivity first = chooser();
		assertTrue(rows(first).contains("games|0 items"));

		// Entering a folder stores its absolute path in the static lastPath, and the next chooser
		// opens there.
		clickRow(first, "games");
		assertEquals(new File(storage, "games").getAbsolutePath(), SWFChooseActivity.lastPath);
		SWFChooseActivity second = chooser();
		// The new games folder is empty, so only the parent link is listed.
		assertEquals(Arrays.asList("..|"), rows(second));

		// Going up relists the same activity in place; no new chooser is built.
		clickRow(second, "..");
		assertTrue(rows(second).contains("games|0 items"));
	}

	@Test
	public void folderThatCannotBeListedToastsAndKeepsTheList() throws Exception {
		SWFChooseActivity.lastPath = games().getPath();
		SWFChooseActivity chooser = chooser();
		List<String> before = rows(chooser);

		// A folder that does not exist cannot be listed, so refreshList must toast and keep the
		// rows it had.
		chooser.refreshList(new File(tmp.getRoot(), "missing"));
		idle();

		assertEquals("No rights to access!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, rows(chooser));
	}

	@Test
	public void otherFileDoesNothingAndUpClosesWithoutResult() throws Exception {
		SWFChooseActivity.lastPath = games().getPath();
		SWFChooseActivity chooser = chooser();

		// A file without the .swf ending neither finishes the chooser nor sets a result.
		clickRow(chooser, "notes.txt");
		assertFalse(chooser.isFinishing());

		// The home item closes the chooser as cancelled, with no result intent.
		shadowOf(chooser).clickMenuItem(android.R.id.home);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertNull(shadowOf(chooser).getResultIntent());
	}

	@Test
	public void upperCaseSwfIsChosenButLoadsNothing() throws Exception {
		BrowserActivity activity = startApp();
		File games = games();
		// The file is made here rather than in games() so that the other tests still see exactly
		// five rows.
		File big = new File(games, "Big.SWF");
		assertTrue(big.createNewFile());
		SWFChooseActivity.lastPath = games.getPath();
		Activity chooser = pick(new Intent(activity, SWFChooseActivity.class), "Big.SWF");
		Intent result = shadowOf(chooser).getResultIntent();
		// The chooser accepts the upper-case ending and returns the absolute path in the extra
		// "path".
		assertEquals(big.getAbsolutePath(), result.getStringExtra("path"));

		// The result is fed straight to onActivityResult; for a .SWF no page is loaded, so no
		// loadDataWithBaseURL is recorded.
		activity.onActivityResult(BrowserActivity.REQUEST_CHOOSE_SWF, Activity.RESULT_OK, result);
		assertNull(loaded(activity));
	}

	@Test
	public void withoutPermissionOpenAsksRefusalOpensNothingGrantOpensChooser() throws Exception {
		BrowserActivity activity = startApp();
		// With the permission denied, Open must ask for READ instead of starting the chooser.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ);

		click(activity, R.id.swfButton);
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(READ), Arrays.asList(asked.requestedPermissions));
		assertNull(startedChooser(activity));

		// A refusal of the request must still start no chooser.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(startedChooser(activity));

		// The same request answered with a grant starts the chooser under REQUEST_CHOOSE_SWF.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(BrowserActivity.REQUEST_CHOOSE_SWF, startedChooser(activity).requestCode);
	}

	/** The chooser started for a result since the last call, or null; other starts are skipped. */
	private static ShadowActivity.IntentForResult startedChooser(Activity activity) {
		ShadowActivity.IntentForResult found = null;
		// Each getNext call removes its entry, so the loop empties the queue; if the chooser was
		// started more than once, the last start is kept.
		for (ShadowActivity.IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			if (s.intent.getComponent() != null && s.intent.getComponent().getClassName().equals(SWFChooseActivity.class.getName())) found = s;
		}
		return found;
	}

	/** games/ with sub/ (one file), empty/, game.swf and notes.txt. */
	private File games() throws Exception {
		File games = tmp.newFolder("games");
		// sub holds one file so its row reads "1 item", and empty gives "0 items"; && stops at the
		// first step that fails.
		assertTrue(new File(games, "sub").mkdir() && new File(games, "sub/inner.txt").createNewFile());
		assertTrue(new File(games, "empty").mkdir());
		assertTrue(new File(games, "game.swf").createNewFile() && new File(games, "notes.txt").createNewFile());
		return games;
	}

	private static SWFChooseActivity chooser() {
		// setup takes the activity through create, start, resume and visible; idle then runs
		// whatever was posted to the main looper.
		SWFChooseActivity chooser = Robolectric.buildActivity(SWFChooseActivity.class).setup().get();
		idle();
		return chooser;
	}

	private static Activity pick(Intent intent, String name) {
		SWFChooseActivity chooser = Robolectric.buildActivity(SWFChooseActivity.class, intent).setup().get();
		idle();
		clickRow(chooser, name);
		return chooser;
	}

	/**
	 * Matches the name part before the bar, so ".." works as well as a file name; an unknown name
	 * fails and lists the rows.
	 */
	private static void clickRow(Activity chooser, String name) {
		ListView list = (ListView) chooser.findViewById(R.id.listView);
		List<String> rows = rows(chooser);
		for (int i = 0; i < rows.size(); i++) {
			// Limit -1 keeps the empty field after the bar, and [0] is the name even when the
			// count is blank.
			if (rows.get(i).split("\\|", -1)[0].equals(name)) {
				// The row view is freshly built and passed with position i and id i, so the list's
				// item-click listener receives the same position a tap would give.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not in " + rows);
	}

	/** Each row as shown: "name|item count". */
	private static List<String> rows(Activity chooser) {
		ListView list = (ListView) chooser.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew with a null convertView, and its text is read from the name
			// and num_item views.
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.num_item)).getText());
		}
		return rows;
	}

	private static List<String> sorted(List<String> rows) {
		List<String> copy = new ArrayList<>(rows);
		Collections.sort(copy);
		return copy;
	}

	private static ShadowWebView.LoadDataWithBaseURL loaded(BrowserActivity activity) {
		// viewImpl gives the WebView behind mWebView; its shadow reports the last
		// loadDataWithBaseURL, or null if there was none.
		return shadowOf((WebView) activity.mWebView.viewImpl()).getLastLoadDataWithBaseURL();
	}
}
