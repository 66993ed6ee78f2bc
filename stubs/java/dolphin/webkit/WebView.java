/*
 * Stand-in for the browser engine's WebView, which is not rebuilt here: it hands every call on to
 * an android.webkit.WebView, the view that viewImpl() returns and that layouts hold.
 */
package dolphin.webkit;

import android.content.Context;
import android.view.View;

public class WebView {
	private final android.webkit.WebView mView;
	private final WebSettings mSettings;

	public WebView(Context context) {
		mView = new android.webkit.WebView(context);
		mSettings = new WebSettings(mView.getSettings());
	}

	public View viewImpl() {
		return mView;
	}

	public WebSettings getSettings() {
		return mSettings;
	}

	public void setWebViewClient(WebViewClient client) {
		mView.setWebViewClient(client);
	}

	public void setWebChromeClient(WebChromeClient client) {
		mView.setWebChromeClient(client);
	}

	public void loadUrl(String url) {
		mView.loadUrl(url);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		mView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
