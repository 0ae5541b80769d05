// Stand-in for Play Billing (not served by the registries here): only the members that IAPHelper
// and MainActivity call. It answers unpaid: it owns no purchase, and a billing flow ends without one.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
