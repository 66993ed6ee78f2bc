package com.dallenia.falswf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.dallenia.util.GnuStat;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import appstore.AppStore;

/** Starts the app as the launcher does, with the app's singletons new for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetApp() throws Exception {
		setStatic(ProfileManager.class, "instance", null);
		setStatic(GnuStat.class, "_instance", null);
		setStatic(GnuStat.class, "initialized", false);
		SWFChooseActivity.lastPath = null;
		BrowserActivity._instance = null;
		AppStore.setPurchased(BrowserActivity.PREMIUM_SKU, false);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** BrowserActivity, started from the manifest's launcher intent. */
	static BrowserActivity startApp() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		BrowserActivity activity = (BrowserActivity) Robolectric.buildActivity(type, launcher).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static Rect onScreen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}
}
