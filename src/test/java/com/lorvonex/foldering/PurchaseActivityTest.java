/*
 * Drives PurchaseActivity's purchase button against the billing stub, then checks what lands in
 * the shared preferences and whether the activity closes, once with the premium SKU unowned and
 * once with it owned.
 */
package com.lorvonex.foldering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorvonex.foldering.iap.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseActivityTest extends AppTestBase {
    @Test
    public void buyingAgainstTheUnpaidStoreFailsAndStoresNothing() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();

        // With no SKU marked owned in the stub's static map, launchPurchaseFlow reports a
        // billing-unavailable failure and no purchase.
        activity.findViewById(R.id.purchase_btn).performClick();

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
        assertFalse(pref.getValue("isPremium", false));
        assertFalse(pref.getValue("anyPurchased", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void buyingAnOwnedPremiumStoresItAndCloses() {
        // Marked owned before the click, so the stub's purchase flow answers success with a
        // purchase record.
        IabHelper.setOwnedByTest(MainActivity.SKU_PREMIUM, true);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();

        activity.findViewById(R.id.purchase_btn).performClick();

        assertTrue(pref.getValue("isPremium", false));
        assertTrue(pref.getValue("anyPurchased", false));
        assertTrue(activity.isFinishing());
    }
}
