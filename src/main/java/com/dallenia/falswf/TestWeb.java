/*
 * Shows a web page in a web view from the dolphin.webkit package. onCreate inflates the layout and
 * creates the view with default page and chrome clients. It places the view in the layout's base
 * container under a 50dp top margin, applies the settings and then loads one fixed page.
 */
package com.dallenia.falswf;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import dolphin.webkit.WebChromeClient;
import dolphin.webkit.WebSettings;
import dolphin.webkit.WebView;
import dolphin.webkit.WebViewClient;

public class TestWeb extends Activity {
	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);

		mWebView = new WebView(this);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		RelativeLayout base = (RelativeLayout) findViewById(R.id.base);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Converts 50 dp to pixels, so at density 2.0 the margin is 100 px.
		layoutParams.topMargin = (int) (50 * density);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The container receives the Android view returned by viewImpl(), not the WebView object
		// itself.
		base.addView(mWebView.viewImpl(), layoutParams);
		
		// Settings are applied before loadUrl so that the first page load already uses them.
		updateWebViewSettings();
		
		mWebView.loadUrl("http://www.qq.com");
		
	}
	
    /**
     * Turns on scripting, plugins, file access and the flash game mode, and fits wide pages to the
     * screen overview, while turning off double-tap in mobile sites.
     */
    private void updateWebViewSettings() {
        WebSettings settings = this.mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setFlashGameModeEnabled(true);
        
        settings.setEnableDoubleTapInMobileSite(false);
    }

}
