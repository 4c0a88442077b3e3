/*
 * Stand-in for the in-app billing helper's inventory: the purchases the store holds, by SKU.
 */
package com.lorvonex.foldering.iap;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap;

    Inventory(Map<String, Purchase> purchases) {
        mPurchaseMap = purchases;
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
