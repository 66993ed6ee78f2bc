package com.dallenia.falswf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.dallenia.util.GnuStat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Usage stats: init at the start from the manifest's GNU_* meta-data and the device. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GnuStatTest extends AppTestCase {

	@Test
	public void startInitsFromManifestAndLaunchStatPostsNothing() throws Exception {
		List<Runnable> posts = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(posts::add);
		long before = System.currentTimeMillis() / 1000;
		BrowserActivity activity = startApp();
		GnuStat stat = GnuStat.getInstance();
		long since = stat.getSecondSinceBuild();

		assertEquals("falswf", stat.getMGameId());
		assertEquals("direct", stat.getMChannelId());
		assertEquals("no", stat.getMShowAd());
		assertEquals("none", stat.getAdPublisher());
		assertEquals(1, stat.getMBinType());
		assertEquals("default", stat.getMLayout());
		assertTrue(since >= before - 1765929600L && since <= System.currentTimeMillis() / 1000 - 1765929600L);
		assertEquals("1.0", stat.getMVersion());
		assertEquals("com.dallenia.falswf", stat.getMPackageName());
		assertEquals(360f, stat.getWidth(), 0.01f);
		assertEquals(640f, stat.getHeight(), 0.01f);
		assertEquals(3f, stat.getDensity(), 0.01f);
		assertEquals(new WebView(activity).getSettings().getUserAgentString(), stat.getLocalUserAgentString());
		assertFalse("default ua".equals(stat.getLocalUserAgentString()));
		// the launch stat (and any later one) is built, but the stand-in's address is "": no post
		stat.sendStat(GnuStat.action_start_game, "remark");
		assertTrue(posts.isEmpty());
	}

	@Test
	public void bundleAndInstalledAppsAnswerFromPackageManager() throws Exception {
		BrowserActivity activity = startApp();
		GnuStat stat = GnuStat.getInstance();
		assertEquals("direct", stat.getResourceBundle("GNU_CHANNEL_ID"));
		assertNull(stat.getResourceBundle("GNU_ABSENT"));
		assertEquals(1765929600, stat.getResourceBundleAsInt("GNU_BUILD_TIME"));
		assertEquals(0, stat.getResourceBundleAsInt("GNU_ABSENT"));

		shadowOf(activity.getPackageManager()).installPackage(pack("org.example.game", "2.0"));
		shadowOf(activity.getPackageManager()).installPackage(pack("org.example.sys", null));
		String apps = stat.getInstallAppsString(false);
		assertTrue(apps, apps.contains(":org.example.game"));
		assertTrue(apps, apps.contains(":com.dallenia.falswf"));
		assertFalse(apps, apps.contains("org.example.sys"));
		assertTrue(stat.getInstallAppsString(true).contains(":org.example.sys"));
	}

	@Test
	public void startWithoutMetaDataLeavesTheBundleValuesEmpty() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.dallenia.falswf").applicationInfo.metaData = null;
		startApp();
		GnuStat stat = GnuStat.getInstance();
		assertNull(stat.getMGameId());
		assertEquals("1.0", stat.getMVersion());
		assertNull(stat.getResourceBundle("GNU_CHANNEL_ID"));
		assertEquals(0, stat.getResourceBundleAsInt("GNU_BUILD_TIME"));
	}

	private static PackageInfo pack(String name, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = version;
		return info;
	}
}
