/*
 * Wraps a billing client so callers can ask for owned purchases, product details and a purchase
 * flow without waiting for the connection themselves. The constructor creates the client and
 * starts connecting at once. Requests made before the connection reports OK are held and run once
 * it does. Completed purchases and query answers all go back through the single IAPHelperListener.
 */
package com.examsnet.commonlibrary;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;

// Talks to the billing client and answers the listener
public class IAPHelper {

    private final Activity activity;
    private final IAPHelperListener listener;
    private final List<String> productIds;
    private final BillingClient billingClient;
    private boolean connected;
    /**
     * Holds one deferred request only: a second whenConnected call before the connection is up
     * replaces the first, and it is not run if setup reports anything but OK.
     */
    private Runnable pending;

    public IAPHelper(Activity activity, IAPHelperListener listener, List<String> productIds) {
        this.activity = activity;
        this.listener = listener;
        this.productIds = productIds;
        billingClient = BillingClient.newClient((responseCode, purchases) -> {
            // A non-OK code or a null list is dropped, so the listener hears only of purchases
            // from a successful update.
            if (responseCode == BillingClient.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    listener.onPurchaseCompleted(purchase);
                }
            }
        });
        billingClient.startConnection(responseCode -> {
            connected = responseCode == BillingClient.OK;
            if (connected && pending != null) {
                pending.run();
                pending = null;
            }
        });
    }

    // Answers the owned purchases, then the SKU details by product id
    public void getPurchasedItems() {
        whenConnected(() -> {
            listener.onPurchasehistoryResponse(billingClient.queryPurchases());
            billingClient.querySkuDetailsAsync(productIds, (responseCode, skuDetailsList) -> {
                HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                listener.onSkuListResponse(skuDetailsMap);
            });
        });
    }

    public void launchBillingFLow(SkuDetails skuDetails) {
        whenConnected(() -> billingClient.launchBillingFlow(activity, skuDetails));
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    private void whenConnected(Runnable task) {
        if (connected) {
            task.run();
        } else {
            pending = task;
        }
    }
}
