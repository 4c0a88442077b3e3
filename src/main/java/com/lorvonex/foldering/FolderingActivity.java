/*
 * Shows the images of one media-store bucket one at a time and lets the user sort each into one of
 * four folder buttons, which move the file into a folder under Foldering on external storage. The
 * launching intent supplies the bucket name, its photo count and the folder list. A background
 * task queries the bucket's images into mManagedCursor, and most later steps (viewing, moving,
 * deleting, sharing one image) read the cursor's current row. A move is queued as one AsyncTask
 * and a next-image task follows it, so the move reads the row on screen before the cursor
 * advances. Button labels persist through RbPreference under folderA to folderD, and for a free
 * user buttons B to D are relabelled with the upgrade text after every FreeNumber moves.
 */
package com.lorvonex.foldering;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.lorvonex.foldering.folderlist.FolderList;
import com.lorvonex.foldering.folderlist.FolderListAdapter;
import com.lorvonex.foldering.folderlist.FolderListGetter;
import com.lorvonex.foldering.others.MediaScanner;
import com.lorvonex.foldering.others.RbPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FolderingActivity extends AppCompatActivity{
    /**
     * Version text shown in the About dialog.
     */
    static final String APPVERSION = "1.1.4";

    /**
     * Read from the isPremium preference in onCreate only; while false, the move task relabels
     * buttons B to D at every FreeNumber-th move.
     */
    boolean mIsPremium = false;
     /**
      * Set by a field initializer, so it refers to this activity before onCreate runs; the
      * preference helpers below are built from it or from this at construction.
      */
     Context mContext = this;

    /**
     * Stores the four folder button labels under the keys folderA, folderB, folderC and folderD;
     * read in onCreate and onResume, written by selectFolder and the move task.
     */
    RbPreference FolderingActivityPref = new RbPreference(this);
    RbPreference newFolderIdent = new RbPreference(mContext);
    RbPreference purchasePref = new RbPreference(this);

    /**
     * Folder entries received from the launching intent; selectFolder shows them as the list to
     * choose from.
     */
    private ArrayList<FolderList> folderNameAL = new ArrayList<FolderList>();
    /**
     * Rows of the bucket being sorted, newest modified first. Its position is the image on screen
     * and the row that a move, a single delete or a single share uses.
     */
    Cursor mManagedCursor;
    ImageView imgV;
    /**
     * Adds pinch zoom to imgV; viewImage calls update after each new bitmap, and zoom is switched
     * off when no image can be shown.
     */
    PhotoViewAttacher mAttacher;
    static int FreeNumber = 10;    // Free users are asked to upgrade after every this many moves
    /**
     * Localized label that marks a locked button; the click and long-click handlers compare button
     * text against it.
     */
    String upgradeToPremium;

    /**
     * Bucket display name being sorted; also the action bar title and the one folder a button may
     * not point to.
     */
    String folderName;
    /**
     * Photo count as a string from the intent, shown as the total in the action bar; it is not
     * changed as images are moved out.
     */
    String countNofPhotos;

    /**
     * Per-session tallies shown under each button and in the status line; all start at 0 and are
     * not saved.
     */
    int cntA,cntB,cntC,cntD,cntAll = 0;

    static final String TAG = "Foldering Activity";
    /**
     * Static bitmap on screen; viewImage recycles the previous one before decoding the next, and
     * rotateBitmapF replaces it with a rotated copy.
     */
    static Bitmap Image_output = null;


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item goes to the superclass.
        boolean retVal = false;
        switch (item.getItemId()) {
            // Consumes the press with no further action.
            case R.id.thumbnail_btn:
                retVal = true;
                break;
            case R.id.delete_btn:
                retVal = true;
                // Inside the Trash Can bucket a delete removes the file from disk; in any other
                // bucket it is a move into the Trash Can folder, so it adds to cntAll and the
                // free-move count like any other move.
                if(folderName.equalsIgnoreCase("Trash Can")){
                    String deletePath = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    deleteImage(deletePath);
                }else{
                    moveImage("Trash Can");
                }
                break;
            case R.id.share_btn:
                retVal = true;
                // Shares the file at the cursor's current row.
                String path = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                shareImage(path);
                break;
            case R.id.premiumActionBar_btn:
                retVal = true;
                Intent PurchaseIntent = new Intent(mContext, PurchaseActivity.class);
                startActivity(PurchaseIntent);
                break;
            case R.id.delete_all_ActionBar_btn:
                retVal = true;
                // Asks for confirmation first, then deletes every image in the bucket.
                deleteMultiImages();
                break;
            case R.id.share_all_ActionBar_btn:
                retVal = true;
                shareMultiImages();
                break;
            case R.id.about_ActionBar_btn:
                retVal = true;
                alert("Foldering (" + APPVERSION + ")\n\n" + getString(R.string.email_us));
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        finish();
        Log.d(TAG, "OnDestroy !!!@@@@@@@@@@@@ Clear");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.e(TAG, "OnStart @@@@@@@@@@@@@@@@@@ ");
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.e(TAG, "OnResume @@@@@@@@@@@@@@@@@@");

        Button aButton = findViewById(R.id.folderA);
        Button bButton = findViewById(R.id.folderB);
        Button cButton = findViewById(R.id.folderC);
        Button dButton = findViewById(R.id.folderD);

        // The labels are read again on every resume, so values stored while another screen was in
        // front show up on the buttons.
        String abtnName = FolderingActivityPref.getValue("folderA", "");
        if(abtnName != null){
            aButton.setText(abtnName);
        }
        String bbtnName = FolderingActivityPref.getValue("folderB", "");
        if(bbtnName != null){
            bButton.setText(bbtnName);
        }
        String cbtnName = FolderingActivityPref.getValue("folderC", "");
        if(cbtnName != null){
            cButton.setText(cbtnName);
        }
        String dbtnName = FolderingActivityPref.getValue("folderD", "");
        if(dbtnName != null){
            dButton.setText(dbtnName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e(TAG, "OnPause @@@@@@@@@@@@@@@@@@ ");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.e(TAG, "OnSTOP @@@@@@@@@@@@@@@@@@ ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "OnCreate @@@@@@@@@@@@@@@@@@ ");
        setContentView(R.layout.activity_foldering);
        upgradeToPremium = mContext.getString(R.string.foldering_upgrade_to_premium);
        // Premium status is read once here; a purchase made later only takes effect the next time
        // this activity is created.
        mIsPremium = purchasePref.getValue("isPremium", false);
        MobileAds.initialize(mContext,"YOUR_ADMOB_APP_ID");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Receive folder data from the launching intent
        final Intent intent = getIntent();
        // The count arrives as a string and is shown unchanged; the folder list must be a
        // parcelable list of FolderList.
        folderName = intent.getStringExtra("folderName");
        countNofPhotos = intent.getStringExtra("count");
        folderNameAL = intent.getParcelableArrayListExtra("folderNameAL");

        imgV = findViewById(R.id.ImgView);
        mAttacher = new PhotoViewAttacher(imgV);


        Button nextButton = findViewById(R.id.nextButton);
        Button undoButton = findViewById(R.id.undoButton);
        Button aButton = findViewById(R.id.folderA);
        Button bButton = findViewById(R.id.folderB);
        Button cButton = findViewById(R.id.folderC);
        Button dButton = findViewById(R.id.folderD);

        // When app starts first btn status
        String abtnName = FolderingActivityPref.getValue("folderA", "");
        if(abtnName != null){
            aButton.setText(abtnName);
        }
        String bbtnName = FolderingActivityPref.getValue("folderB", "");
        if(bbtnName != null){
            bButton.setText(bbtnName);
        }
        String cbtnName = FolderingActivityPref.getValue("folderC", "");
        if(cbtnName != null){
            cButton.setText(cbtnName);
        }
        String dbtnName = FolderingActivityPref.getValue("folderD", "");
        if(dbtnName != null){
            dButton.setText(dbtnName);
        }

        TextView BtnguideText = findViewById(R.id.movedCntTxt);

        // The guide line shows one of two strings: one when all four labels are empty, the other
        // once any label is set. The move task later writes into this same view.
        if(abtnName.equalsIgnoreCase("") && bbtnName.equalsIgnoreCase("") && cbtnName.equalsIgnoreCase("") && dbtnName.equalsIgnoreCase("")){
            BtnguideText.setText(mContext.getString(R.string.foldering_btn_tap_guide_text));
        }else{
            BtnguideText.setText(mContext.getString(R.string.foldering_btn_longtap_guide_text));
        }


        // Passes the bucket name, which BackgroundTaskNextImage treats as a query, so the first
        // image loads and is drawn.
        new BackgroundTaskNextImage().execute(folderName);

        // Next Button Click
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextImage();
            }
        });

        // Undo Button Click
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                previousImage();
            }
        });


        // LongPress    -:  Change A,B,C,D Button
        aButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean returnValue = false;
                // A locked button does not open the chooser; returning false leaves the long press
                // unconsumed.
                if(aButton.getText().toString().equalsIgnoreCase(upgradeToPremium)){
                    returnValue = false;
                }else{
                    selectFolder(view, aButton, "folderA");
                    returnValue = true;
                }
                return returnValue;
            }
        });

        bButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean returnValue = false;
                if(bButton.getText().toString().equalsIgnoreCase(upgradeToPremium)){
                    returnValue = false;
                }else{
                    selectFolder(view, bButton, "folderB");
                    returnValue = true;
                }
                return returnValue;
            }
        });
        cButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean returnValue = false;
                if(cButton.getText().toString().equalsIgnoreCase(upgradeToPremium)){
                    returnValue = false;
                }else{
                    selectFolder(view, cButton, "folderC");
                    returnValue = true;
                }
                return returnValue;
            }
        });
        dButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean returnValue = false;
                if(dButton.getText().toString().equalsIgnoreCase(upgradeToPremium)){
                    returnValue = false;
                }else{
                    selectFolder(view, dButton, "folderD");
                    returnValue = true;
                }
                return returnValue;
            }
        });

        //Folder A Button click
        aButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button text is the name of the destination folder.
                String moveFolder = (String) aButton.getText();
                if(moveFolder.equalsIgnoreCase("") || moveFolder.equalsIgnoreCase(folderName)){      //IF Button Text is empty OR selected folder
                    selectFolder(view,aButton, "folderA");
                }else{
                    // The upgrade label opens the purchase screen instead of moving anything.
                    if(moveFolder.equalsIgnoreCase(upgradeToPremium)){
                        CallInAppBilling();
                    }else {
                        // moveImage also advances to the next image. The counter under this button
                        // counts presses, whether or not the file copy later succeeds.
                        moveImage(moveFolder);
                        TextView cntA_view = findViewById(R.id.folderA_cnt);
                        cntA = cntA + 1;
                        cntA_view.setText(String.valueOf(cntA));
                    }
                }
            }
        });

        //Folder B Button click
        bButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String moveFolder = (String) bButton.getText();
                if(moveFolder.equalsIgnoreCase("") || moveFolder.equalsIgnoreCase(folderName)){      //IF Button Text is empty OR selected folder
                    selectFolder(view, bButton, "folderB");
                }else {
                    if(moveFolder.equalsIgnoreCase(upgradeToPremium)){
                        CallInAppBilling();
                    }else {
                        // Same flow as button A, with its own counter cntB.
                        moveImage(moveFolder);
                        TextView cntB_view = findViewById(R.id.folderB_cnt);
                        cntB = cntB + 1;
                        cntB_view.setText(String.valueOf(cntB));
                    }
                }
            }
        });

        //Folder C Button click
        cButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String moveFolder = (String) cButton.getText();
                if(moveFolder.equalsIgnoreCase("") || moveFolder.equalsIgnoreCase(folderName)){      //IF Button Text is empty OR selected folder
                    selectFolder(view, cButton, "folderC");
                }else {
                    if(moveFolder.equalsIgnoreCase(upgradeToPremium)){
                        CallInAppBilling();
                    }else {
                        // Same flow as button A, with its own counter cntC.
                        moveImage(moveFolder);
                        TextView cntC_view = findViewById(R.id.folderC_cnt);
                        cntC = cntC + 1;
                        cntC_view.setText(String.valueOf(cntC));
                    }
                }
            }
        });

        //Folder D Button click
        dButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String moveFolder = (String) dButton.getText();
                if(moveFolder.equalsIgnoreCase("") || moveFolder.equalsIgnoreCase(folderName)){      //IF Button Text is empty OR selected folder
                    selectFolder(view, dButton, "folderD");
                }else {
                    if(moveFolder.equalsIgnoreCase(upgradeToPremium)){
                        CallInAppBilling();
                    }else {
                        // Same flow as button A, with its own counter cntD.
                        moveImage(moveFolder);
                        TextView cntD_view = findViewById(R.id.folderD_cnt);
                        cntD = cntD + 1;
                        cntD_view.setText(String.valueOf(cntD));
                    }
                }
            }
        });
    }


    /**
     * Opens a chooser for the folder that btn sends images to and saves the choice both as the
     * button text and under the preference key whichFolder. Picking from the list uses
     * folderNameAL; the positive button opens a second dialog with a text field for a typed name.
     * An invalid choice, or one equal to the bucket being sorted, stores an empty label, so the
     * next tap on that button opens this chooser again.
     */
    public void selectFolder(View view, final Button btn, final String whichFolder){
        final FolderListAdapter folderAA = new FolderListAdapter(mContext, folderNameAL);
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle(mContext.getString(R.string.foldering_dialog_select_folder_title));
        alertBuilder.setPositiveButton(mContext.getString(R.string.foldering_dialog_select_folder_newfolder_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final EditText etEdit = new EditText(mContext);
                AlertDialog.Builder dialogs = new AlertDialog.Builder(mContext);
                dialogs.setTitle(mContext.getString(R.string.foldering_dialog_select_folder_newfolder_title));
                dialogs.setView(etEdit);
                dialogs.setPositiveButton(mContext.getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputValue = etEdit.getText().toString();
                        // StringReplace turns symbols into spaces and collapses runs of spaces, so
                        // an input made only of symbols becomes empty.
                        inputValue = StringReplace(inputValue);
                        // An empty name and Trash can in any letter case are refused, because
                        // Trash Can is where the delete action moves images.
                        if(inputValue.equalsIgnoreCase("") || inputValue.equalsIgnoreCase("Trash can")){
                            inputValue ="";
                            Toast.makeText(mContext, mContext.getString(R.string.foldering_dialog_select_folder_newfolder_invalid), Toast.LENGTH_SHORT).show();
                        }else{
                            // A button may not point at the bucket being sorted, compared without
                            // regard to letter case.
                            if(inputValue.equalsIgnoreCase(folderName)){
                                inputValue ="";
                                Toast.makeText(mContext, mContext.getString(R.string.foldering_dialog_select_folder_newfolder_currentfolder), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Also runs after a refusal, which clears the label and the stored value.
                        btn.setText(inputValue);
                        FolderingActivityPref.put(whichFolder, inputValue);
                    }
                });
                dialogs.setNegativeButton(mContext.getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialogs.show();
            }
        });
        alertBuilder.setNegativeButton(mContext.getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setAdapter(folderAA, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Adapter items are FolderList entries, and the list position indexes folderNameAL
                // directly.
                String selectedName = ((FolderList) folderAA.getItem(position)).getFolderName();

                // Same rule as for a typed name: with the Camera bucket open, picking camera
                // clears the label instead of saving it.
                if(selectedName.equalsIgnoreCase(folderName)){
                    selectedName ="";
                    Toast.makeText(mContext, mContext.getString(R.string.foldering_dialog_select_folder_newfolder_currentfolder), Toast.LENGTH_SHORT).show();
                }
                btn.setText(selectedName);
                FolderingActivityPref.put(whichFolder, selectedName);
            }
        });
        alertBuilder.show();
    }

    /**
     * Recycles every folder thumbnail and the shown bitmap, then empties the list; none of these
     * bitmaps can be drawn afterwards.
     */
    public void folderALClear(){
        for (int i=0; i<folderNameAL.size(); i++){
            folderNameAL.get(i).getThumbnail().recycle();
        }
        folderNameAL.clear();
        Image_output.recycle();
    }

    /**
     * Sends one file through the system share chooser as a file Uri of type image/jpg.
     */
    public void shareImage(String imagePath){
        File ImageFile = new File(imagePath);

        Uri mSaveImageUri = Uri.fromFile(ImageFile);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, mSaveImageUri);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    public void shareMultiImages(){

        ArrayList<Uri> uriAL = new ArrayList<Uri>();
        File file;
        Uri uri;

        // The walk starts at the first row and restores the saved position afterwards, so the
        // image on screen does not change.
        int thisPosition = mManagedCursor.getPosition();
        mManagedCursor.moveToFirst();
        do{
            String path = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            file = new File(path);
            uri = Uri.fromFile(file);
            uriAL.add(uri);
        } while(mManagedCursor.moveToNext());
        mManagedCursor.moveToPosition(thisPosition);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, uriAL);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * AsyncTask.execute runs tasks one after another, so the move task reads the row still on
     * screen before the next-image task advances the cursor.
     */
    public void moveImage(String moveFolder){
        new BackgroundTaskMoveImage().execute(moveFolder);
        nextImage();
    }

    // delete image, then move to next image
    public void deleteImage(String deletePath){
        // The file is removed from disk, and refresh scans the path so the media store drops it.
        // The cursor keeps the row, which later shows as already moved.
        File delImg = new File(deletePath);
        delImg.delete();
        refresh(deletePath);
        nextImage();
    }

    public void deleteMultiImages(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mContext.getString(R.string.foldering_delete_title)).setMessage(mContext.getString(R.string.foldering_delete_msg)).setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.foldering_delete_btn), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Walks every row of the cursor from the first and restores the position
                        // at the end. The paths are deleted after the walk, because each delete
                        // starts a next-image task that moves the same cursor.
                        int thisPosition = mManagedCursor.getPosition();
                        mManagedCursor.moveToFirst();
                        // size is the row count, so the loop reads each row once, moving forward
                        // from the first.
                        int size = mManagedCursor.getCount();
                        ArrayList<String> paths = new ArrayList<String>();
                        for (int i=0; i<size; i++) {
                            String path = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            paths.add(path);
                            mManagedCursor.moveToNext();


                        }
                        mManagedCursor.moveToPosition(thisPosition);
                        for (String path : paths) {
                            deleteImage(path);
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel_btn), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Advances one row, wrapping from the last row to the first.
     */
    public void nextImage(){
        new BackgroundTaskNextImage().execute("next");
    }

    /**
     * Steps back one row, wrapping from the first row to the last.
     */
    public void previousImage(){
        new BackgroundTaskNextImage().execute("prev");
    }

    // mng Image view (View on screen)
    public void viewImage(){

        // TextView
        TextView dateTaken_view = findViewById(R.id.dateTaken_textView);
        TextView location_view = findViewById(R.id.location_textView);

        // Draws the cursor's current row: it decodes the file into Image_output, rotates it by the
        // stored orientation, shows the date taken and sets the action bar title to the folder
        // name and position. A row whose file no longer decodes, because it was moved or deleted
        // after the query, shows a check icon and the word Moved, and its folder buttons are
        // disabled so it can't be moved twice.
        String path = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATA));
        String date_taken = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN ));
        String orientation = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));


        // Only one full image is kept at a time, so the previous bitmap is freed before the next
        // decode.
        if(Image_output != null) {
            Image_output.recycle();
        }
        // decodeFile returns null when the file is gone. The cursor is not queried again after a
        // move or delete, so such a row still holds the old path.
        Image_output = BitmapFactory.decodeFile(path);
        if(Image_output == null) {
            imgV.setImageResource(R.drawable.moved_chk_icon);
            folderbtnClickable(false);
            dateTaken_view.setText("Moved");
        } else {
            if (orientation != null) {
                // ORIENTATION holds degrees; rotateBitmapF turns 90, 180 and 270 and leaves any
                // other value unrotated, so 0 shows the bitmap as decoded.
                rotateBitmapF(Integer.parseInt(orientation));
            }

            imgV.setImageBitmap(Image_output);
            folderbtnClickable(true);

            //2. Date
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
            // DATE_TAKEN is read as milliseconds since the epoch and shown as year.month.day
            // hour:minute in the device time zone. An image without it, such as a screenshot,
            // shows no date.
            if (date_taken != null) {
                dateTaken_view.setText(formatter.format(new Date(Long.parseLong(date_taken))));
            } else {
                dateTaken_view.setText("");
            }
        }
        // Lets the zoom helper pick up the new drawable and its size.
        mAttacher.update();


        // Location text is left empty
        location_view.setText("");


        //3. Photo Idx/All
        int currentIdx = mManagedCursor.getPosition() + 1;

        // The position is zero-based, so the first row of a 25-photo bucket named Camera shows as
        // Camera (1/25).
        ActionBar actionbar = getSupportActionBar();
        final TextView textview = new TextView(mContext);
        textview.setTextSize(17);
        textview.setText(folderName + " (" + currentIdx + "/" + countNofPhotos + ")");
        textview.setTextColor(Color.BLACK);
        textview.setTypeface(null, Typeface.BOLD);
        // DISPLAY_SHOW_CUSTOM on its own hides the default title, so only this text view shows; a
        // new view replaces it on every call.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(textview);

    }

    /**
     * Enables or disables all four folder buttons and zoom together; viewImage passes false when
     * the row's file could not be decoded.
     */
    public void folderbtnClickable(boolean clickable){
        Button aButton = findViewById(R.id.folderA);
        Button bButton = findViewById(R.id.folderB);
        Button cButton = findViewById(R.id.folderC);
        Button dButton = findViewById(R.id.folderD);
        aButton.setEnabled(clickable);
        bButton.setEnabled(clickable);
        cButton.setEnabled(clickable);
        dButton.setEnabled(clickable);
        mAttacher.setZoomable(clickable);
    }

    // Get First Image

    public void getFirstImage(String dirName){
        // Loads mManagedCursor with every image whose bucket display name equals dirName, newest
        // modified first, and moves to its first row. The query passes null for its columns, so
        // all columns come back, including TITLE and ORIENTATION, which other methods read.
        String where = "BUCKET_DISPLAY_NAME = ?";
        String[] whereArgs = new String[] { String.valueOf(dirName) };

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN , MediaStore.Images.Media.DATA };
        final String BUCKET_ORDER_BY = "DATE_MODIFIED DESC";                   // newest modified first
        // The third argument is the column list; null asks for every column.
        mManagedCursor = MediaStore.Images.Media.query(getContentResolver(), images, null, where, whereArgs, BUCKET_ORDER_BY);

        if(mManagedCursor != null) {
            mManagedCursor.moveToFirst();
        }

    }

    // Move File Code
    private void moveFile(String inputPath, String inputFile, String outputPath) {

        // Moves inputPath plus inputFile to outputPath plus inputFile by copying the bytes and
        // then deleting the source. Both directory paths must end with a separator, since the
        // names are joined by plain concatenation. Any failure is logged and not rethrown, so
        // callers can't tell whether the file moved.
        InputStream in = null;
        OutputStream out = null;
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);

            if (!dir.exists()){
                // mkdirs also creates any missing parents, such as the Foldering directory on the
                // first move.
                dir.mkdirs();
            }

            // A file of the same name in the target folder is not overwritten: the move fails and
            // the original stays.
            if (new File(outputPath + inputFile).exists()) {
                throw new IOException(outputPath + inputFile + " already exists");
            }
            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at end of file; read may fill less than
            // the buffer, so only the bytes read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Each stream is set to null after closing so the finally block does not close it a
            // second time.
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + inputFile).delete();

            // Both paths are scanned, so the media store adds the new file and drops the old one.
            refresh(outputPath + inputFile);
            refresh(inputPath + inputFile);

        }  catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        }  catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // Streams left open by a failed copy are closed here.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    /**
     * Hands a single path to a new MediaScanner; moveFile and deleteImage call it after every file
     * change.
     */
    public void refresh(String path){
        MediaScanner scanner = MediaScanner.newInstance(mContext); //returns a new instance of MediaScanner
        scanner.mediaScanning(path); // scan and add the path
    }

    // Folder Name
    public ArrayList<FolderList> getFolder(){
        FolderListGetter flg = new FolderListGetter();
        return flg.getList(mContext, "count");
    }

    // String Filtering method
    public static String StringReplace(String str) {
        // The class keeps Hangul syllables U+AC00 to U+D7A3, ASCII letters, digits and whitespace;
        // every other character becomes a space. Example: My  folder! becomes My  folder with a
        // trailing space, and the next step turns the double space into one.
        String match= "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";

        String match2= "\\s{2,}";                                                          // 2 or more spaces in string have 1 space each

        // A line break that touches other whitespace is already collapsed by the step before; only
        // a lone break reaches this step, so a, newline, b becomes a b.
        String match3 = "\\r\\n|\\r|\\n";

        String InputTxt = str.replaceAll(match," ");
        InputTxt  = InputTxt .replaceAll(match2," ");
        InputTxt  = InputTxt .replaceAll(match3," ");

        // Only a result of exactly one space is emptied, as from the input !!; spaces around real
        // text stay, so My folder! ends as My folder with a trailing space.
        if(InputTxt.equalsIgnoreCase(" ")){
            InputTxt = "";
        }
        return InputTxt;
    }

    public static String  addressReplace(String addr){
        // Removes three fixed Korean words from an address text; replace takes plain text and
        // replaceAll a regex, which match the same here since the words hold no regex symbols.
        addr = addr.replace("대한민국","");
        addr = addr.replaceAll("특별시","");
        addr = addr.replaceAll("광역시","");
        return addr;
    }

    // Address
    private String findAddress(String latS, String lngS) {
        // Parses the latitude and longitude strings, asks the platform Geocoder for one address
        // and returns its first line with an @ in front, passed through addressReplace. It returns
        // an empty string when there is no match or the lookup throws IOException; a non-numeric
        // string throws NumberFormatException before any lookup.
        double lat = Double.parseDouble(latS);
        double lng = Double.parseDouble(lngS);
        StringBuffer bf = new StringBuffer();
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        if(geocoder != null){
            try {
                List<Address> address = geocoder.getFromLocation(lat,lng, 1);
                if(address != null && address.size() >0){
                    // 주소받아오기
                    String currentLocationAddress = address.get(0).getAddressLine(0).toString();
                    bf.append( "@" + currentLocationAddress );
                }
            } catch (IOException e) {
                bf.append("");
                e.printStackTrace();
            }
        }
        return addressReplace(bf.toString());
    }


    /**
     * Replaces the static Image_output with a copy rotated by the given degrees and returns null
     * in every case, so callers use Image_output rather than the return value. Values other than
     * 90, 180 and 270 leave the bitmap as it is, and 270 is applied as a rotation of -90.
     */
    public static Bitmap rotateBitmapF(int orientation){
        Matrix matrix = new Matrix();

        switch(orientation){
            case 90: matrix.setRotate(90);
                break;
            case 180: matrix.setRotate(180);
                break;
            case 270: matrix.setRotate(-90);
                break;
            default:
                return null;
        }

        try{
            // The filter flag smooths pixels during the rotation; if the copy throws
            // OutOfMemoryError, the error is caught and the unrotated bitmap stays.
            Image_output = Bitmap.createBitmap(Image_output, 0, 0, Image_output.getWidth(), Image_output.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex){
            ex.printStackTrace();
        }
        return null;
    }

    // Purchase pop-up
    public void CallInAppBilling() {
        // Opens PurchaseActivity; this activity reads premium status again only in onCreate.
        Intent PurchaseIntent = new Intent(mContext, PurchaseActivity.class);
        startActivity(PurchaseIntent);
    }

    /**
     * Logs the message with an error prefix and shows it in a dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** Purchase Activity Error: " + message);
        alert("Error: " + message);
    }
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);

        // A null listener means the OK button only closes the dialog.
        bld.setNeutralButton(mContext.getString(R.string.ok_btn), null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Moves the file at the cursor's current row into Foldering/<name>/ on external storage, where
     * name is the task's only argument. onPreExecute and onPostExecute run on the UI thread and
     * update the status line and counters, while doInBackground reads the cursor, so it has to run
     * before a next-image task moves the cursor on.
     */
    class BackgroundTaskMoveImage extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TextView movedTxt = findViewById(R.id.movedCntTxt);
            movedTxt.setText(mContext.getString(R.string.foldering_move_now_moving));
        }

        @Override
        protected String doInBackground(String... arg) {
            // The extension is everything from the last dot of the full path, so
            // /storage/emulated/0/DCIM/Camera/IMG_1.jpg gives .jpg.
            String path = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String title = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
            int extIndex = path.lastIndexOf(".");
            String Ext = path.substring(extIndex, path.length());
            // Folder Code
            String pathNow = new File(path).getParent() + "/";
            // Example: the argument Holiday gives the external storage directory plus
            // /Foldering/Holiday/; the trailing slash matters because moveFile concatenates.
            String movetoPath = Environment.getExternalStorageDirectory() + "/Foldering/" + arg[0] + "/";
            // moveFile uses this one name at both ends, so the source it opens is the parent
            // directory plus TITLE plus extension, such as IMG_1 plus .jpg giving IMG_1.jpg.
            title = title + Ext;
            moveFile(pathNow, title, movetoPath);

            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TextView movedTxt = findViewById(R.id.movedCntTxt);
            // Counts every finished move task, including ones where moveFile only logged an error.
            cntAll = cntAll+1;
            movedTxt.setText(String.valueOf(cntAll) + " moved in total");


            if(!mIsPremium) {
                // With FreeNumber 10, moves 10, 20, 30 and so on trigger this; the labels are also
                // saved, so they survive a restart, while button A keeps its folder.
                if (cntAll % FreeNumber == 0) {
                    Toast.makeText(FolderingActivity.this, mContext.getString(R.string.foldering_plz_upgrade_to_premium_toast), Toast.LENGTH_LONG).show();
                    // Change other folder buttons to the upgrade text
                    Button bButton = findViewById(R.id.folderB);
                    Button cButton = findViewById(R.id.folderC);
                    Button dButton = findViewById(R.id.folderD);
                    bButton.setText(upgradeToPremium);
                    cButton.setText(upgradeToPremium);
                    dButton.setText(upgradeToPremium);
                    FolderingActivityPref.put("folderB", upgradeToPremium);
                    FolderingActivityPref.put("folderC", upgradeToPremium);
                    FolderingActivityPref.put("folderD", upgradeToPremium);
                }
            }
        }
    }

    /**
     * Positions mManagedCursor, either by loading a bucket or by stepping one row with wraparound,
     * then draws that row. A translucent loading overlay shows while the task runs and is cleared
     * after viewImage.
     */
    class BackgroundTaskNextImage extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            TextView loading_txt = findViewById(R.id.loading_txtview);
            loading_txt.setText(mContext.getString(R.string.foldering_loading));
            loading_txt.bringToFront();
            // Alpha 66 out of 255 gives a light dark tint over the image; onPostExecute sets alpha
            // 0 to remove it.
            loading_txt.setBackgroundColor(Color.argb(66, 0, 0, 0));

        }
        @Override
        protected String doInBackground(String... arg) {
            // Once mManagedCursor is loaded, the words next and prev, in any case, are navigation
            // commands. Any other argument, and the first one from onCreate even when a folder is
            // named next or prev, is taken as a bucket display name and reloads mManagedCursor.
            if(mManagedCursor != null && arg[0].equalsIgnoreCase("next")){
                // Example with 3 rows at position 2: moveToNext goes to 3, which isAfterLast, so
                // the cursor returns to row 0.
                mManagedCursor.moveToNext();
                if (mManagedCursor.isAfterLast()) {
                    mManagedCursor.moveToFirst();
                }
            }else if(mManagedCursor != null && arg[0].equalsIgnoreCase("prev")){
                // Example: from row 0, moveToPrevious goes to -1, which isBeforeFirst, so the
                // cursor jumps to the last row.
                mManagedCursor.moveToPrevious();
                if (mManagedCursor.isBeforeFirst()) {
                    mManagedCursor.moveToLast();
                }
            }else{
                // Replaces mManagedCursor with a new query positioned at its first row.
                getFirstImage(arg[0]);
            }


            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // viewImage runs here on the UI thread because it changes views; doInBackground only
            // moves the cursor.
            viewImage();

            TextView loading_txt = findViewById(R.id.loading_txtview);
            loading_txt.setText("");
            loading_txt.setBackgroundColor(Color.argb(0, 0, 0, 0));


        }
    }
}
