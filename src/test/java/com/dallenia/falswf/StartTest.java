/*
 * The test starts the browser once and checks its first screen: no action bar, the game view
 * inside content_frame, six visible bar buttons, and the pads of the new working profile, whose
 * file is created at start. The print helper walks the view tree depth-first and writes one
 * indented line per view.
 */
package com.dallenia.falswf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

/** The start; with -Dfalswf.print it also prints what is on screen. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherStartsGameViewBarAndPadsOfWorkingProfile() throws Exception {
		BrowserActivity activity = startApp();
		// Printing runs before the assertions, so the tree is shown even when one of them fails.
		if (System.getProperty("falswf.print") != null) print(activity.getWindow().getDecorView(), "");

		assertNull(activity.getSupportActionBar());
		ViewGroup contentFrame = (ViewGroup) activity.findViewById(R.id.content_frame);
		assertSame(contentFrame, activity.mWebView.viewImpl().getParent());
		for (int id : new int[] { R.id.zoomButton, R.id.gamepadButton, R.id.swfButton, R.id.fullscreenButtonToolsbar, R.id.editButton, R.id.menuButton }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// the working profile ".default" is new: pads hidden, colorful 2x3 buttons, d-pad
		assertEquals(View.GONE, activity.findViewById(R.id.gamepad_direction).getVisibility());
		assertNotNull(activity.findViewById(R.id.buttonleftup));
		assertEquals("SP", ((TextView) activity.findViewById(R.id.buttona)).getText().toString());
		assertTrue(new File(activity.getExternalFilesDir(null), ".default").exists());
	}

	private static void print(View view, String indent) {
		// Ids of 0 or below, such as View.NO_ID (-1), are printed without a name.
		String id = view.getId() > 0 ? name(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String name(View view) {
		// An id set in code may have no resource entry; such views print without a name instead of
		// failing.
		try {
			return " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}
}
