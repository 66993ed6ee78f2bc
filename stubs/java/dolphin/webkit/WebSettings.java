/*
 * Stand-in for the browser engine's WebSettings: the settings that android.webkit has are handed on
 * to it; the plug-in and Flash game settings of the engine have no counterpart there and are kept.
 */
package dolphin.webkit;

public class WebSettings {
	public enum PluginState { ON, ON_DEMAND, OFF }

	private final android.webkit.WebSettings mSettings;
	private PluginState mPluginState = PluginState.OFF;
	private boolean mFlashGameMode;
	private boolean mDoubleTapInMobileSite = true;

	WebSettings(android.webkit.WebSettings settings) {
		mSettings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		mSettings.setJavaScriptEnabled(flag);
	}

	public void setUseWideViewPort(boolean use) {
		mSettings.setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		mSettings.setLoadWithOverviewMode(overview);
	}

	public void setAllowFileAccess(boolean allow) {
		mSettings.setAllowFileAccess(allow);
	}

	public void setPluginState(PluginState state) {
		mPluginState = state;
	}

	public void setFlashGameModeEnabled(boolean enabled) {
		mFlashGameMode = enabled;
	}

	public void setEnableDoubleTapInMobileSite(boolean enabled) {
		mDoubleTapInMobileSite = enabled;
	}
}
