/*
 * Builds TestWeb under tvdpi and checks the web view it places as the first child of base: its top
 * margin and rule, four WebSettings flags, and the URL it loaded.
 */
package com.dallenia.falswf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The web test screen. */
public class TestWebTest extends AppTestCase {

	@Test
	@Config(qualifiers = "tvdpi")
	public void opensWebViewBelowTopWithSettingsAndLoadsUrl() {
		TestWeb activity = Robolectric.buildActivity(TestWeb.class).setup().get();
		idle();
		RelativeLayout base = activity.findViewById(R.id.base);
		// Index 0 holds the web view, which must be the very view behind mWebView.
		WebView view = (WebView) base.getChildAt(0);
		assertSame(activity.mWebView.viewImpl(), view);
		// 50 dp at density 1.33125 is 66.56 px, truncated to 66
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(66, params.topMargin);
		// RelativeLayout.TRUE (-1) marks the rule as set.
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		WebSettings settings = view.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getUseWideViewPort());
		assertTrue(settings.getLoadWithOverviewMode());
		assertTrue(settings.getAllowFileAccess());
		assertEquals("http://www.qq.com", shadowOf(view).getLastLoadedUrl());
	}
}
