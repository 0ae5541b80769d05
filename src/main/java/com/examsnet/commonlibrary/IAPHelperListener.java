/*
 * Callbacks through which IAPHelper hands back product details keyed by SKU, each completed
 * purchase, and the list of owned purchases.
 */
package com.examsnet.commonlibrary;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;

public interface IAPHelperListener {

    void onSkuListResponse(HashMap<String, SkuDetails> skuDetailsMap);

    void onPurchaseCompleted(Purchase purchase);

    void onPurchasehistoryResponse(List<Purchase> purchaseHistory);
}
