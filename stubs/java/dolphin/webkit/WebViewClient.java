/*
 * Stand-in for the browser engine's WebViewClient: android.webkit's own, which the WebView stand-in
 * hands on to.
 */
package dolphin.webkit;

public class WebViewClient extends android.webkit.WebViewClient {
}
