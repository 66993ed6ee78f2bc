/*
 * Stand-in for the browser engine's WebChromeClient: android.webkit's own, which the WebView
 * stand-in hands on to.
 */
package dolphin.webkit;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
