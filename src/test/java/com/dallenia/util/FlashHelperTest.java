/*
 * Checks the page FlashHelper builds from its asset template: the url and colour are filled in
 * with no $FLASH_ text left, and the result is null for an upper-case .SWF or a template that
 * cannot be opened.
 */
package com.dallenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The player page built from assets/swfplayer.htm. */
@RunWith(RobolectricTestRunner.class)
public class FlashHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pageEmbedsTheUrlOnTheColour() {
		String page = FlashHelper.getFlashPageData(context, "file:///sdcard/games/game.swf", "transparent");

		assertTrue(page, page.contains("<embed src=\"file:///sdcard/games/game.swf\""));
		assertTrue(page, page.contains("bgcolor=\"transparent\""));
		assertTrue(page, page.contains("background: transparent;"));
		assertFalse(page, page.contains("$FLASH_"));
	}

	@Test
	public void upperCaseSwfOrMissingTemplateGivesNull() throws Exception {
		assertNull(FlashHelper.getFlashPageData(context, "file:///sdcard/games/GAME.SWF", "#FFFFFF"));

		// Reflection points the private static template path at a missing asset, and the finally
		// block restores it so later tests see the real template; Field.set needs the field not to
		// be final.
		Field template = FlashHelper.class.getDeclaredField("ASSET_SWF_PLAYER_PATH");
		template.setAccessible(true);
		Object kept = template.get(null);
		template.set(null, "no-such-player.htm");
		try {
			assertNull(FlashHelper.getFlashPageData(context, "file:///sdcard/games/game.swf", "#FFFFFF"));
		} finally {
			template.set(null, kept);
		}
	}
}
