/*
 * Stand-in for the in-app billing helper's purchase record.
 */
package com.lorvonex.foldering.iap;

public class Purchase {
    private final long mPurchaseTime;
    private final boolean mIsAutoRenewing;

    Purchase(long purchaseTime, boolean autoRenewing) {
        mPurchaseTime = purchaseTime;
        mIsAutoRenewing = autoRenewing;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public boolean isAutoRenewing() {
        return mIsAutoRenewing;
    }
}
