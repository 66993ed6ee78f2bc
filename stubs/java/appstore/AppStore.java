/*
 * Stand-in for the app store's billing service, which is not rebuilt here: it sells nothing, so a
 * purchase always ends unpaid. Only a test's own call of setPurchased marks an item as paid.
 */
package appstore;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class AppStore {
	public interface PurchaseListener {
		void onPurchaseFinished(boolean paid);
	}

	private static final Set<String> purchased = new HashSet<String>();

	private AppStore() {
	}

	public static boolean isPurchased(String sku) {
		return purchased.contains(sku);
	}

	public static void purchase(Activity activity, String sku, PurchaseListener listener) {
		listener.onPurchaseFinished(isPurchased(sku));
	}

	/** For tests only. */
	public static void setPurchased(String sku, boolean paid) {
		if (paid) {
			purchased.add(sku);
		} else {
			purchased.remove(sku);
		}
	}
}
