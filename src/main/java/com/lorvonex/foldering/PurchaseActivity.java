/*
 * Runs the upgrade screen. onCreate connects an IabHelper with the public key from resources, and
 * the buy button starts the premium purchase flow under RC_REQUEST. The helper reports back
 * through mPurchaseFinishedListener; on success it writes the premium flags to the shared
 * preferences and closes the screen. A setup failure, a flow already in progress and a failed
 * purchase all go to complain, which logs the message and shows it in a dialog.
 */
package com.lorvonex.foldering;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lorvonex.foldering.iap.IabHelper;
import com.lorvonex.foldering.iap.IabResult;
import com.lorvonex.foldering.iap.Purchase;
import com.lorvonex.foldering.others.RbPreference;

/**
 * Upgrade screen: buys the premium SKU through in-app billing and records the purchase.
 */
public class PurchaseActivity extends AppCompatActivity {
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	final String TAG = "Purchase Activity";

	/**
	 * The wrapper keeps only this reference and opens the preferences file on each put, so
	 * creating it before onCreate is fine as long as nothing is read or written before the
	 * activity is attached.
	 */
	RbPreference purchasePref = new RbPreference(this);

	// The helper object
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);

		String base64EncodedPublicKey = getApplicationContext().getString(R.string.base64EncodedPublicKey);
		mHelper = new IabHelper(PurchaseActivity.this, base64EncodedPublicKey);
		// Setup runs asynchronously, and only a failure is acted on here, with an error dialog.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
				}
			}
		});

		Button buyButton = findViewById(R.id.purchase_btn);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A second tap while a flow is running makes the helper throw
					// IabAsyncInProgressException, which is reported instead of starting another
					// flow.
					mHelper.launchPurchaseFlow(PurchaseActivity.this, MainActivity.SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, "");
				} catch (IabHelper.IabAsyncInProgressException e) {
					complain("Error launching purchase flow. Another async operation in progress.");
				}
			}
		});
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result);
			// The early return leaves the preferences untouched and keeps the screen open, so a
			// failed purchase never sets isPremium.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			purchasePref.put("isPremium", true);
			purchasePref.put("anyPurchased", true);
			// The auto-renew flag comes from the purchase itself, and finish returns to the screen
			// that opened this one.
			purchasePref.put("isAutoRenew", purchase.isAutoRenewing());
			finish();
		}
	};

	void complain(String message) {
		Log.e(TAG, "**** Purchase Activity Error: " + message);
		alert(message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton(getString(R.string.ok_btn), null);
		bld.create().show();
	}
}
