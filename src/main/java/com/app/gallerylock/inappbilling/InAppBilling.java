/*
 * Checks whether the item named by ITEM_SKU is owned and, if not, offers to buy it. Ownership is
 * recorded in preferences, and adRefresh is told to refresh ads. premium() builds its own
 * IabHelper in mHelper and waits for setup, then consumeItem() queries the inventory. The
 * inventory listener either records an existing purchase or launches the purchase flow, and the
 * purchase listener records a successful one. premium() must run before consumeItem() or either
 * listener, because it sets both mHelper and prefs.
 */
package com.app.gallerylock.inappbilling;

import android.app.Activity;
import android.util.Log;

import com.android.iab.v3.IabHelper;
import com.android.iab.v3.IabResult;
import com.android.iab.v3.Inventory;
import com.android.iab.v3.Purchase;
import com.app.gallerylock.R;
import com.app.gallerylock.utils.PrefUtils;

public class InAppBilling extends IabHelper {

    static final String ITEM_SKU = "com.calculator.gallerylock";
    Activity context;
    PrefUtils prefs;
    String base64PublicKey;
    IabHelper mHelper;
    ADRefresh adRefresh;

    String TAG = getClass().getSimpleName();

    public InAppBilling(Activity context, String base64PublicKey, ADRefresh adRefresh) {
        super(context, base64PublicKey);
        this.context = context;
        this.base64PublicKey = base64PublicKey;
        this.adRefresh = adRefresh;
    }

    /**
     * Builds a fresh helper on every call, and the inventory query starts only once setup reports
     * success. Any exception from starting the query is dropped, which leaves the stored purchase
     * flag unchanged.
     */
    public void premium() {
        prefs = new PrefUtils(context);
        mHelper = new IabHelper(context, base64PublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    try {
                        consumeItem();
                    } catch (Exception error) {
                    }
                }
            }
        });

    }

    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * After this, mHelper is null, so premium() has to run again before consumeItem() can be used.
     */
    public void destroy() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            // A failed result changes nothing; the flag is set only when the returned purchase's
            // SKU equals ITEM_SKU.
            if (result.isFailure()) {

                return;
            } else if (purchase.getSku().equals(ITEM_SKU)) {
                prefs.put(R.string.pref_is_purchased, true).apply();
                adRefresh.refreshAds();
            }

        }
    };

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // When the query fails, the purchase flow is offered at once. 10001 is the request
            // code handed to launchPurchaseFlow, and an IllegalStateException from that call is
            // only logged.
            if (result.isFailure()) {
                // Handle failure
                try {
                    mHelper.launchPurchaseFlow(context, ITEM_SKU, 10001,
                            mPurchaseFinishedListener, "");
                } catch (IllegalStateException e) {
                    Log.e(TAG, "onQueryInventoryFinished: " + e.getMessage());
                }
            }
            if (inventory != null) {

                // An owned purchase sets the flag and refreshes ads; with no purchase for
                // ITEM_SKU, the user is sent into the purchase flow instead.
                Purchase purchase = inventory.getPurchase(ITEM_SKU);
                if (purchase != null) {
                    prefs.put(R.string.pref_is_purchased, true).apply();
                    adRefresh.refreshAds();
                } else {
                    try {
                        mHelper.launchPurchaseFlow(context, ITEM_SKU, 10001,
                                mPurchaseFinishedListener, "");
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "onQueryInventoryFinished: " + e.getMessage());
                    }
                }
            }
        }
    };
}
