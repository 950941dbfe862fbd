package com.fenlavex.services;

/**
 * Stand-in for the app store's in-app billing. No SDK for it is in the tree: the store has no
 * listing (getListingDetails answers an empty array, never null) and refuses every purchase.
 * Only a subclass, such as one among the tests, can make it paid by overriding isPaid().
 */
public class Store {
	/** Told how a purchase ended, on the caller's thread. */
	public interface PurchaseListener {
		void onPurchased(String sku);
		void onRefused(String sku);
	}

	/** The store's listing: empty, as nothing is for sale here. */
	public String[] getListingDetails() {
		return new String[0];
	}

	/** Refused at once unless isPaid(); then granted at once. */
	public void purchase(String sku, PurchaseListener listener) {
		if (isPaid()) {
			System.out.println("[Store] purchase of " + sku + " granted");
			listener.onPurchased(sku);
		} else {
			System.out.println("[Store] purchase of " + sku + " refused: no store here");
			listener.onRefused(sku);
		}
	}

	/** Whether purchases go through; false here, a test subclass may answer true. */
	protected boolean isPaid() {
		return false;
	}
}
