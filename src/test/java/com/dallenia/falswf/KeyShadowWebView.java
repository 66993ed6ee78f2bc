/*
 * A Robolectric shadow swaps WebView's dispatchKeyEvent for View's own implementation, called on
 * the real view through a reflector.
 */
package com.dallenia.falswf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Hands the game view's dispatchKeyEvent to View's own, so that its OnKeyListener hears the keys. */
@Implements(WebView.class)
public class KeyShadowWebView extends ShadowWebView {
	@RealObject WebView realView;

	@Implementation
	protected boolean dispatchKeyEvent(KeyEvent event) {
		// @Direct calls View's real dispatchKeyEvent on realView and bypasses the shadow, so this
		// call never comes back into itself.
		return reflector(ViewReflector.class, realView).dispatchKeyEvent(event);
	}

	@ForType(View.class)
	interface ViewReflector {
		@Direct
		boolean dispatchKeyEvent(KeyEvent event);
	}
}
