// Stand-in for Play Billing (not served by the registries here): only the members that IAPHelper
// and MainActivity call. It answers unpaid: it owns no purchase, and a billing flow ends without one.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static BillingClient newClient(PurchasesUpdatedListener listener) {
        return new BillingClient(listener);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(OK);
    }

    /** The purchases the user owns: none. */
    public List<Purchase> queryPurchases() {
        return new ArrayList<>();
    }

    public void querySkuDetailsAsync(List<String> skus, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(OK, details);
    }

    /** The flow ends as if the user left it: no purchase is made. */
    public int launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        listener.onPurchasesUpdated(USER_CANCELED, null);
        return OK;
    }

    public void endConnection() {
    }
}
