package com.lorvonex.foldering;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonex.foldering.folderlist.FolderList;
import com.lorvonex.foldering.folderlist.FolderListAdapter;
import com.lorvonex.foldering.folderlist.FolderListGetter;
import com.lorvonex.foldering.iap.IabHelper;
import com.lorvonex.foldering.iap.IabResult;
import com.lorvonex.foldering.iap.Inventory;
import com.lorvonex.foldering.iap.Purchase;
import com.lorvonex.foldering.others.MediaScanner;
import com.lorvonex.foldering.others.RbPreference;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen: lists media folders, toggles their sort order, opens a folder on tap and checks the
 * premium purchase through in-app billing on start.
 */
public class MainActivity extends AppCompatActivity {
	// SKUs for our products: the premium upgrade
	static final String SKU_PREMIUM = "premium";

	ListView folderL;
	RbPreference sortPref = new RbPreference(this);
	RbPreference purchasePref = new RbPreference(this);
	RbPreference FolderingActivityPref = new RbPreference(this);
	private ArrayList<FolderList> folderNameAL = new ArrayList<FolderList>();
	Context mContext = this;

	FolderListGetter flg = new FolderListGetter();

	// The helper object
	IabHelper mHelper;

	// Debug tag, for logging
	final String TAG = "Expired Purchase Check";

	// Does the user have the premium upgrade?
    boolean mIsPremium = false;
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("MainActivity", "OnStart @@@@@@@@@@@@@@@@@@ ");
	}

	public void onResume() {
		super.onResume();
		// Reloads the list every time the screen returns to the foreground, keeping the current
		// sort, which is read from the button label.
		getFolder(false);
		Log.e("MainActivity", "OnResume @@@@@@@@@@@@@@@@@@");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("MainActivity", "OnPause @@@@@@@@@@@@@@@@@@ ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("MainActivity", "OnSTOP @@@@@@@@@@@@@@@@@@ ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("MainActivity", "OnDestroy @@@@@@@@@@@@@@@@@@ ");

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.e("MainActivity", "OnCreate @@@@@@@@@@@@@@@@@@ ");

        ActionBar actionbar = getSupportActionBar();
        TextView textview = new TextView(mContext);
        textview.setTextSize(17);
        textview.setText("Foldering");
        textview.setTypeface(null, Typeface.BOLD);
        textview.setTextColor(Color.BLACK);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(textview);



        folderL = findViewById(R.id.folderlist);


		// Create the helper, passing it our context and the public key to verify signatures with
		String base64EncodedPublicKey = getApplicationContext().getString(R.string.base64EncodedPublicKey);
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(MainActivity.this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// The listener runs later; the inventory query is started only after setup reports
		// success.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// There was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					complain("Error querying inventory. Another async operation in progress.");
				}
			}
		});


		// Stores "count" as the sort mode on a first launch, when no sort mode is saved yet.
		if(sortPref.getValue("sortMode", "").equals(""))
		{
			sortPref.put("sortMode", "count");
		}



		Button gfButton = findViewById(R.id.getfolder);
		// The button label encodes the sort mode: "1" means sort by count, "A" means sort by
		// folder name. getFolder reads the label back, so the two must stay in step.
		if (sortPref.getValue("sortMode", "").equalsIgnoreCase("count")) {
			gfButton.setText("1");
		} else {
			gfButton.setText("A");
		}
		gfButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Takes the thumbnails off the screen, then recycles them before the list is rebuilt
				// with the other sort.
				folderL.setAdapter(null);
				for (int i = 0; i < folderNameAL.size(); i++) {
					if (folderNameAL.get(i).getThumbnail() != null) {
						folderNameAL.get(i).getThumbnail().recycle();
					}
				}
				folderALClear();
				getFolder(true);

			}
		});

		folderL.setOnItemClickListener(listener);


	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// A missing purchase leaves the time at 0, so premium requires a purchase with a
			// positive purchase time.
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			long premiumPurchaseTime=0;
			if( premiumPurchase != null ){
				premiumPurchaseTime = premiumPurchase.getPurchaseTime();
			}
			if( premiumPurchaseTime > 0 ){
				mIsPremium = true;
			} else {
				mIsPremium = false;
			}

			boolean anyPurchased = purchasePref.getValue("anyPurchased",false);
			boolean mIsPending = false;

			// A purchase was recorded locally but the inventory no longer shows premium
			if( anyPurchased && !mIsPremium ){
				mIsPending = true;
			}

			if( mIsPremium ) {
				purchasePref.put("isPremium", true);
				// premiumPurchase is non-null here, because mIsPremium is true only when a
				// purchase time was read from it.
				if( premiumPurchase.isAutoRenewing() ){
					purchasePref.put("isAutoRenew", true);
				} else {
					purchasePref.put("isAutoRenew", false);
				}
			} else if( mIsPending ){
				purchasePref.put("anyPurchased",false);
				Intent PurchaseIntent = new Intent(mContext,  PurchaseActivity.class);
				startActivity(PurchaseIntent);
			} else {
				purchasePref.put("isPremium", false);
				purchasePref.put("isAutoRenew", false);
			}



			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	void complain(String message) {
		Log.e(TAG, "**** Purchase Activity Error: " + message);
		alert(message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent FolderingIntent = new Intent(mContext,FolderingActivity.class);
			// position indexes folderNameAL, which is the same list the adapter was built from in
			// onPostExecute.
			FolderingIntent.putExtra("folderName", folderNameAL.get(position).getFolderName());
			FolderingIntent.putExtra("count", String.valueOf(folderNameAL.get(position).getNofPhotos()));
			FolderingIntent.putParcelableArrayListExtra("folderNameAL", folderNameAL);
			startActivity(FolderingIntent);
		}

	};

	/**
	 * 폴더명 변경
	 */
	public void renameFolder(String originalFolderPath, String newFolderPath, String refreshPath, String refreshPathNew) {

		File originFolder = new File(originalFolderPath);
		File newFolder = new File(newFolderPath);

		// The rename comes first, so the scans below see both the removed old path and the new
		// one. A failed rename is reported and nothing else is done.
		if (!originFolder.renameTo(newFolder)) {
			alert("Could not rename " + originFolder.getName() + " to " + newFolder.getName());
			return;
		}

		refresh(refreshPath);       //미디어 스캐너 실행
		refresh(refreshPathNew);    //미디어 스캐너 실행

		try {
			// Failures here are logged and swallowed so the folder list below is still reloaded.
			rescanSdcard(Uri.parse(originalFolderPath));
			rescanSdcard(Uri.parse(newFolderPath));
		} catch (Exception e) {
			e.printStackTrace();
		}

		getFolder(false);    //폴더명 변경후 갤러리 폴더리스트 목록 바로 변경

	}//end renameFolder

	/**
	 * Characters outside Hangul syllables, ASCII letters, digits and whitespace become spaces,
	 * then runs of two or more whitespace collapse to one space. Example: "a!!b" becomes "a  b",
	 * then "a b"; "!" becomes " ", then "".
	 */
	public static String StringReplace(String str){
		String matchSpace = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
		String match = "\\s{2,}";


		str = str.replaceAll(matchSpace , " " );
		str = str.replaceAll(match, " ");
		str = str.replaceAll("\\r\\n|\\r|\\n"," ");
		if(str.equalsIgnoreCase(" "))
		{
			str = "";
		}

		return str;
	}

	//미디어 스캐너 리프레쉬
	public void refresh(String path) {
		MediaScanner ms = MediaScanner.newInstance(mContext);
		ms.mediaScanning(path);
	}

	/**
	 * Throws a checked Exception; renameFolder catches it.
	 */
	private void rescanSdcard(Uri uri) throws Exception {

		//Broadcast Manually For MediaScan
		final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory()));

		// Broadcasts a mount of the external storage root to prompt a media rescan.
		sendBroadcast(intent);

		getContentResolver().delete(uri, null, null);
	}

	/*** list folder 내 bitmap 제거 및 배열 초기화 */
	public void folderALClear(){
		// Clears thumbnails on the getter's own list; the background task replaces that getter, so
		// this acts on the most recent load.
		for(int i=0;i<flg.folderlists.size();i++) {
			if (flg.folderlists.get(i).getThumbnail() != null)
				flg.folderlists.get(i).getThumbnail().recycle();
			flg.folderlists.get(i).setThumbnail(null);
			Log.e("folderALClear", flg.folderlists.get(i).getFolderName());
		}
	}

	/**
	 * true flips the sort and saves it in sortPref; false reloads with the sort shown on the
	 * button.
	 */
	public void getFolder(boolean sortchange) {
		Button gfButton = findViewById(R.id.getfolder);
		String sortType;
		if (sortchange) {
			if (gfButton.getText().toString().equals("A")) {
				gfButton.setText("1");
				sortType = "count";
			} else {
				gfButton.setText("A");
				sortType = "foldername";
			}
			sortPref.put("sortMode", sortType);

		} else {
			if (gfButton.getText().toString().equals("A")) {
				sortType = "foldername";
			} else {
				sortType = "count";
			}
		}

		new BackgroundGetFolderTask().execute(sortType);
	}

	class BackgroundGetFolderTask extends AsyncTask<String, ArrayList<FolderList>, ArrayList<FolderList>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TextView loading_txt = findViewById(R.id.loading_txtview);
			Button gfButton = findViewById(R.id.getfolder);
			// Blocks taps until onPostExecute makes the button clickable again.
			gfButton.setClickable(false);
			loading_txt.setText(mContext.getString(R.string.foldering_loading));
			// Alpha 66 of 255 gives a dark overlay of about 26% opacity; onPostExecute sets alpha
			// 0 to clear it.
			loading_txt.setBackgroundColor(Color.argb(66, 0, 0, 0));

		}
		protected ArrayList<FolderList> doInBackground(String... arg) {
			Log.e("MainActivity", " / BackgroundGetFolderTask / folderALClear Start");
			Log.e("MainActivity", " / BackgroundGetFolderTask / folderALClear End");
			// Runs off the main thread. onPostExecute replaces folderNameAL, which item clicks read,
			// together with the adapter.
			flg = new FolderListGetter();
			return flg.getList(mContext, arg[0]);
		}

		protected void onProgressUpdate(ArrayList<FolderList>... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(ArrayList<FolderList> result) {
			super.onPostExecute(result);
			folderNameAL = result;
			folderL.setAdapter(new FolderListAdapter(mContext, result));
			Button gfButton = findViewById(R.id.getfolder);
			gfButton.setClickable(true);
			TextView loading_txt = findViewById(R.id.loading_txtview);
			loading_txt.setText("");
			loading_txt.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
