package com.dallenia.falswf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import appstore.AppStore;

/** Zoom and move, the gamepad, fullscreen. */
@Config(shadows = KeyShadowWebView.class)
public class ControllerBarTest extends AppTestCase {

	/** Key events that reach the game view, as "DOWN 62" or "UP 62". */
	private final List<String> keys = new ArrayList<String>();

	private BrowserActivity startWithKeys(String defaultProfile) throws Exception {
		if (defaultProfile != null) {
			FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".default"));
			writer.write(defaultProfile);
			writer.close();
		}
		BrowserActivity activity = startApp();
		activity.mWebView.viewImpl().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				keys.add((event.getAction() == KeyEvent.ACTION_DOWN ? "DOWN " : "UP ") + keyCode);
				return true;
			}
		});
		return activity;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static String savedDefault(Activity activity) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), ".default").toPath()), "UTF-8");
	}

	@Test
	public void zoomPopupZoomsMovesAndTurnsTheGameView() throws Exception {
		BrowserActivity activity = startApp();
		click(activity, R.id.zoomButton);
		View popup = activity.gameControllerBar.popupView;
		assertTrue(popup.isAttachedToWindow());

		View game = activity.mWebView.viewImpl();
		int width = game.getLayoutParams().width;
		click(popup, R.id.zoominButton);
		click(popup, R.id.moveupButton);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) game.getLayoutParams();
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screenWidth * 110 / 100, params.width);
		assertTrue(params.width > width);
		assertEquals((screenWidth - params.width) / 2, params.leftMargin);
		assertTrue(savedDefault(activity).contains("\"zoom\":110"));
		assertTrue(savedDefault(activity).contains("\"top\":-10"));

		click(popup, R.id.landscapeButton);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(savedDefault(activity).contains("\"landscape\":true"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, startApp().getRequestedOrientation());

		click(activity, R.id.zoomButton);
		assertFalse(popup.isAttachedToWindow());
	}

	@Test
	public void zoomStaysBetween50And500() throws Exception {
		startApp();
		ProfileManager manager = ProfileManager.getInstance();
		manager.getCurrentProfile().setZoom(495);
		manager.zoomIn();
		assertEquals(500, manager.getCurrentProfile().getZoom());
		manager.getCurrentProfile().setZoom(55);
		manager.zoomOut();
		assertEquals(50, manager.getCurrentProfile().getZoom());
	}

	@Test
	public void padButtonsSendTheProfilesKeyCodesDownAndUp() throws Exception {
		BrowserActivity activity = startWithKeys("{\"key_a_code\":29,\"key_b_code\":0}");
		click(activity, R.id.gamepadButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gamepad_keyboard).getVisibility());
		assertTrue(savedDefault(activity).contains("\"gamepad\":true"));

		View buttonA = activity.findViewById(R.id.buttona);
		touch(buttonA, MotionEvent.ACTION_DOWN, 1, 1);
		touch(buttonA, MotionEvent.ACTION_UP, 1, 1);
		View buttonB = activity.findViewById(R.id.buttonb);
		touch(buttonB, MotionEvent.ACTION_DOWN, 1, 1);
		touch(activity.findViewById(R.id.buttonleftup), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals("[DOWN 29, UP 29, DOWN 21, DOWN 19]", keys.toString());

		click(activity, R.id.gamepadButton);
		assertEquals(View.GONE, activity.findViewById(R.id.gamepad_direction).getVisibility());
	}

	@Test
	public void joystickSendsOnlyTheKeysThatChange() throws Exception {
		BrowserActivity activity = startWithKeys("{\"gamepad\":true,\"gamepad_direction_layout\":1}");
		View joystick = activity.findViewById(R.id.joystick);
		float w = joystick.getWidth(), h = joystick.getHeight();
		assertTrue(w > 0);

		touch(joystick, MotionEvent.ACTION_DOWN, w, h / 2);      // right
		touch(joystick, MotionEvent.ACTION_MOVE, w, 0);          // up-right: up joins
		touch(joystick, MotionEvent.ACTION_MOVE, w, 0);          // the same: nothing
		touch(joystick, MotionEvent.ACTION_MOVE, 0, h);          // down-left: all four change
		touch(joystick, MotionEvent.ACTION_UP, 0, h);
		assertEquals("[DOWN 22, DOWN 19, UP 19, DOWN 20, DOWN 21, UP 22, UP 20, UP 21]", keys.toString());
	}

	@Test
	public void chainEmitRepeatsAHeldActionButtonUntilRelease() throws Exception {
		BrowserActivity activity = startWithKeys("{\"gamepad\":true,\"chain_emitt\":true}");
		View buttonA = activity.findViewById(R.id.buttona);
		touch(buttonA, MotionEvent.ACTION_DOWN, 1, 1);
		Thread.sleep(300);
		idle();
		assertTrue(keys.toString(), keys.size() >= 3);
		assertEquals("DOWN 62", keys.get(0));
		assertEquals("UP 62", keys.get(1));
		assertEquals("DOWN 62", keys.get(2));

		touch(buttonA, MotionEvent.ACTION_UP, 1, 1);
		Thread.sleep(100);
		idle();
		int count = keys.size();
		Thread.sleep(200);
		idle();
		assertEquals(count, keys.size());

		keys.clear();
		touch(activity.findViewById(R.id.buttonup), MotionEvent.ACTION_DOWN, 1, 1);
		Thread.sleep(200);
		idle();
		assertEquals("[DOWN 19]", keys.toString());
	}

	@Test
	public void dragHandleMovesItsPad() throws Exception {
		BrowserActivity activity = startWithKeys("{\"gamepad\":true}");
		View pad = activity.findViewById(R.id.gamepad_direction);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pad.getLayoutParams();
		int left = params.leftMargin, bottom = params.bottomMargin;
		View handle = activity.findViewById(R.id.menu_move_left);
		touch(handle, MotionEvent.ACTION_DOWN, 100, 500);
		touch(handle, MotionEvent.ACTION_MOVE, 130, 460);
		assertEquals(left + 30, params.leftMargin);
		assertEquals(bottom + 40, params.bottomMargin);

		ProfileManager.getInstance().moveKeypadDirection(1, 2, 3, 4);
		ProfileManager.getInstance().moveKeypadKeyboard(5, 6, 7, 8);
		String saved = savedDefault(activity);
		assertTrue(saved, saved.contains("\"gamepad_direvtion_pos_left\":1") && saved.contains("\"gamepad_direvtion_pos_bottom\":4"));
		assertTrue(saved, saved.contains("\"gamepad_keyboard_pos_left\":5") && saved.contains("\"gamepad_keyboard_pos_bottom\":8"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
	public void everyPadLayoutFitsOnScreenBelowTheGameView() throws Exception {
		BrowserActivity activity = startWithKeys("{\"gamepad\":true}");
		Profile profile = ProfileManager.getInstance().getCurrentProfile();
		View screen = activity.getWindow().getDecorView();
		// unpaid on a screen over 400 dp tall: the pads sit on a 50 dp banner (150 px)
		assertEquals(150, ((FrameLayout.LayoutParams) activity.findViewById(R.id.gamepad_keyboard).getLayoutParams()).bottomMargin);
		for (int style = 0; style < 4; style++) {
			for (int buttons = 0; buttons < 10; buttons++) {
				for (int direction = 0; direction < 2; direction++) {
					profile.setGamepad_style(style);
					profile.setGamepad_button_layout(buttons);
					profile.setGamepad_direction_layout(direction);
					activity.gameControllerBar.initWithProfile();
					idle();
					String layout = style + " " + buttons + " " + direction;
					// the web view's own frame stays empty under Robolectric: its place is what its params ask
					Rect frame = onScreen(activity.findViewById(R.id.content_frame));
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.mWebView.viewImpl().getLayoutParams();
					Rect game = new Rect(frame.left + params.leftMargin, frame.top + params.topMargin, 0, 0);
					game.right = game.left + params.width;
					game.bottom = game.top + params.height;
					Rect pad = onScreen(activity.findViewById(R.id.gamepad_direction));
					Rect keys = onScreen(activity.findViewById(R.id.gamepad_keyboard));
					assertTrue(layout, frame.contains(game));
					assertTrue(layout + " " + game + pad + keys, game.bottom <= pad.top && game.bottom <= keys.top);
					assertTrue(layout, onScreen(screen).contains(pad) && onScreen(screen).contains(keys));
					assertFalse(layout + " " + pad + keys, Rect.intersects(pad, keys));
				}
			}
		}
	}

	@Test
	public void fullscreenUnpaidOffersThePurchaseAndChangesNothing() throws Exception {
		BrowserActivity activity = startApp();
		click(activity, R.id.fullscreenButtonToolsbar);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(activity.findViewById(R.id.content_frame), activity.mWebView.viewImpl().getParent());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(activity.getString(R.string.premium_purchase_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isPremium());

		click(activity.gameControllerBar.popupView, R.id.fullscreenButton);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(again.isShowing());
		assertSame(activity.findViewById(R.id.content_frame), activity.mWebView.viewImpl().getParent());
	}

	@Test
	public void fullscreenPaidFillsMainLayoutUntilBack() throws Exception {
		AppStore.setPurchased(BrowserActivity.PREMIUM_SKU, true);
		BrowserActivity activity = startWithKeys("{\"gamepad\":true}");
		click(activity, R.id.fullscreenButtonToolsbar);
		FrameLayout main = (FrameLayout) activity.findViewById(R.id.main_layout);
		View game = activity.mWebView.viewImpl();
		assertSame(main, game.getParent());
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, game.getLayoutParams().width);
		assertSame(activity.findViewById(R.id.gamepad_keyboard), main.getChildAt(main.getChildCount() - 1));
		assertEquals(activity.getString(R.string.toast_exit_fullscreen), ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		assertSame(activity.findViewById(R.id.content_frame), game.getParent());
		assertFalse(activity.isFinishing());
		assertTrue(savedDefault(activity).contains("\"fullscreen\":false"));
	}
}
