/*
 * Tests FolderingActivity along the user's path. Each test opens a folder from MainActivity's list
 * and taps buttons or menu items, then runs idle so that pending main-thread and background work
 * finishes before the asserts. Before each test, the fixture puts a 30x30 older photo and a 40x20
 * newer one in Trip and one photo in Cats. It also sets the default time zone to UTC and restores
 * the old zone afterwards. The tests read back the title's "(n/m)" counter, the folder buttons,
 * the saved preferences and the files on disk.
 */
package com.lorvonex.foldering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

public class FolderingActivityTest extends AppTestBase {
    /**
     * Times in milliseconds; NEWER is later than OLDER, so Trip opens on new.jpg as photo 1 of 2.
     */
    static final long OLDER = 1000000000000L;    // 2001.09.09 01:46 UTC
    static final long NEWER = 1500000000000L;    // 2017.07.14 02:40 UTC

    File older, newer;
    TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void tripFolder() throws Exception {
        // Shown dates are formatted in the default zone, so fixing it to UTC makes the expected
        // strings match on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        older = photo("Trip", "old.jpg", OLDER, 30, 30);
        newer = photo("Trip", "new.jpg", NEWER, 40, 20);
        photo("Cats", "cat.jpg", OLDER, 30, 30);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    static String title(FolderingActivity activity) {
        // The title is read from a TextView set as the action bar's custom view.
        return ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString();
    }

    static String text(FolderingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheNewestPhotoTurnedByItsOrientation() throws Exception {
        ExifInterface exif = new ExifInterface(newer.getPath());
        // A 90-degree rotation should turn the 40x20 photo into the 20x40 bitmap asserted below.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Saving EXIF rewrites the file, so its modification time is set back to keep new.jpg the
        // newest.
        newer.setLastModified(NEWER);

        FolderingActivity activity = openFolder("Trip");

        assertEquals("Trip (1/2)", title(activity));
        assertEquals("2017.07.14 02:40", text(activity, R.id.dateTaken_textView));
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ImgView)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // With no folder button labelled, the counter line shows the tap guide; once folderC is
        // saved, a fresh open shows the long-tap guide instead.
        assertEquals(activity.getString(R.string.foldering_btn_tap_guide_text), text(activity, R.id.movedCntTxt));

        pref.put("folderC", "Cats");
        assertEquals(activity.getString(R.string.foldering_btn_longtap_guide_text),
                text(openFolder("Trip"), R.id.movedCntTxt));

        // a screenshot: no date taken in its EXIF, so the media store has none for it
        exif = new ExifInterface(photo("Screenshots", "shot.jpg", NEWER, 30, 30).getPath());
        // With the taken date removed, the date line stays empty and is not filled from the file
        // time.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, null);
        exif.saveAttributes();
        FolderingActivity screenshots = openFolder("Screenshots");
        assertEquals("Screenshots (1/1)", title(screenshots));
        assertEquals("", text(screenshots, R.id.dateTaken_textView));
    }

    @Test
    public void nextAndUndoWrapAround() {
        FolderingActivity activity = openFolder("Trip");

        // Undo on the first photo wraps to the last (1/2 to 2/2), and next on the last wraps back
        // to 1/2.
        activity.findViewById(R.id.undoButton).performClick();
        idle();
        assertEquals("Trip (2/2)", title(activity));
        assertEquals("2001.09.09 01:46", text(activity, R.id.dateTaken_textView));

        activity.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals("Trip (1/2)", title(activity));
    }

    @Test
    public void chooserSetsAndSavesAButtonsFolder() {
        FolderingActivity activity = openFolder("Trip");
        Button a = activity.findViewById(R.id.folderA);

        a.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser offers two rows here; picking row 1 labels the button Cats and saves it, and
        // reopening Trip shows it again.
        assertEquals(2, shadowOf(chooser).getAdapter().getCount());
        shadowOf(chooser).clickOnItem(1);
        assertEquals("Cats", a.getText().toString());
        assertEquals("Cats", text(openFolder("Trip"), R.id.folderA));

        // picking the current folder clears the button
        a.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("", a.getText().toString());

        // The typed name is cleaned before use, and both the button and the folderB preference get
        // "My Trip ".
        assertEquals("My Trip ", newFolder(activity, R.id.folderB, "My/Trip!!"));
        assertEquals("My Trip ", pref.getValue("folderB", ""));
        // Rejected names leave the button empty: "trash CAN" brings the invalid-name toast, "?!"
        // is refused too, and "trip", the open folder in another case, brings the current-folder
        // toast.
        assertEquals("", newFolder(activity, R.id.folderC, "trash CAN"));
        assertEquals(activity.getString(R.string.foldering_dialog_select_folder_newfolder_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", newFolder(activity, R.id.folderC, "?!"));
        assertEquals("", newFolder(activity, R.id.folderD, "trip"));
        assertEquals(activity.getString(R.string.foldering_dialog_select_folder_newfolder_currentfolder), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the button, then "new folder" in the chooser, types the name and confirms. */
    static String newFolder(FolderingActivity activity, int buttonId, String typed) {
        Button button = activity.findViewById(buttonId);
        button.performClick();
        // The chooser's positive button is its "new folder" entry, which opens the name dialog
        // once idle has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(typed);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return button.getText().toString();
    }

    @Test
    public void tappingALabelledButtonMovesThePhoto() throws Exception {
        pref.put("folderA", "Cats");
        FolderingActivity activity = openFolder("Trip");

        // A tap on a labelled button moves the shown photo into Foldering/<label> under external
        // storage, increments that button's counter and the total, and advances to the next photo.
        activity.findViewById(R.id.folderA).performClick();
        idle();

        assertFalse(newer.exists());
        assertTrue(new File(storage.getRoot(), "Foldering/Cats/new.jpg").exists());
        assertEquals("1", text(activity, R.id.folderA_cnt));
        assertEquals("1 moved in total", text(activity, R.id.movedCntTxt));
        assertEquals("Trip (2/2)", title(activity));

        activity.findViewById(R.id.undoButton).performClick();
        idle();
        ImageView image = activity.findViewById(R.id.ImgView);
        // The moved photo is shown as the moved-check icon, compared by intrinsic width, with
        // folderA disabled and "Moved" in the date line.
        assertEquals(activity.getDrawable(R.drawable.moved_chk_icon).getIntrinsicWidth(), image.getDrawable().getIntrinsicWidth());
        assertFalse(activity.findViewById(R.id.folderA).isEnabled());
        assertEquals("Moved", text(activity, R.id.dateTaken_textView));

        // a photo of the same name already in the target folder is kept, and so is the source
        File kept = photo("Foldering/Cats", "old.jpg", NEWER, 50, 50);
        // Recording the length shows afterwards that the existing file was not overwritten.
        long keptLength = kept.length();
        // A second undo wraps from the moved new.jpg back to old.jpg, whose move into Cats then
        // meets the old.jpg already there.
        activity.findViewById(R.id.undoButton).performClick();
        idle();
        activity.findViewById(R.id.folderA).performClick();
        idle();
        assertEquals(keptLength, kept.length());
        assertTrue(older.exists());
    }

    @Test
    public void everyTenthMoveOfAFreeUserAsksForTheUpgrade() throws Exception {
        // Eight more photos give Trip ten, enough for ten moves without running out.
        for (int i = 0; i < 8; i++) {
            photo("Trip", "more" + i + ".jpg", OLDER + i, 30, 30);
        }
        pref.put("folderA", "Cats");
        FolderingActivity activity = openFolder("Trip");
        String upgrade = activity.getString(R.string.foldering_upgrade_to_premium);

        for (int i = 1; i <= 10; i++) {
            activity.findViewById(R.id.folderA).performClick();
            idle();
            // Only the tenth move brings the prompt: folderB stays empty for moves 1 to 9, then
            // shows the upgrade text.
            assertEquals(i < 10 ? "" : upgrade, text(activity, R.id.folderB));
        }

        // All ten moves land in Cats, so the prompt follows the tenth move rather than blocking
        // it.
        assertEquals(10, new File(storage.getRoot(), "Foldering/Cats").list().length);
        assertEquals(activity.getString(R.string.foldering_plz_upgrade_to_premium_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(upgrade, text(activity, R.id.folderD));
        assertEquals(upgrade, pref.getValue("folderC", ""));
        // Once it shows the upgrade text, folderB ignores a long press, and a tap opens
        // PurchaseActivity instead of choosing a folder.
        assertFalse(activity.findViewById(R.id.folderB).performLongClick());
        activity.findViewById(R.id.folderB).performClick();
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuDeleteAndShare() {
        FolderingActivity activity = openFolder("Trip");

        shadowOf(activity).clickMenuItem(R.id.share_btn);
        // Sharing starts a chooser, so the real send intent is its EXTRA_INTENT: one photo is sent
        // as EXTRA_STREAM, and share-all sends both Trip photos as a list.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(activity).clickMenuItem(R.id.share_all_ActionBar_btn);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> all = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, all.size());

        // Delete moves the photo into Foldering/Trash Can instead of removing it.
        shadowOf(activity).clickMenuItem(R.id.delete_btn);
        idle();
        assertFalse(newer.exists());
        assertTrue(new File(storage.getRoot(), "Foldering/Trash Can/new.jpg").exists());

        // the next-image tasks that delete all starts run at once, as a background thread may
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).clickMenuItem(R.id.delete_all_ActionBar_btn);
        // Delete all first asks for confirmation, and the paused executor is put back afterwards
        // so later idles drain its queue again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowPausedAsyncTask.overrideExecutor(background);
        assertFalse(older.exists());

        FolderingActivity trash = openFolder("Trash Can");
        // Inside the trash folder, delete removes the file, leaving the folder empty.
        shadowOf(trash).clickMenuItem(R.id.delete_btn);
        idle();
        assertEquals(0, new File(storage.getRoot(), "Foldering/Trash Can").list().length);
    }

    @Test
    public void menuPremiumAndAbout() {
        FolderingActivity activity = openFolder("Trip");

        shadowOf(activity).clickMenuItem(R.id.premiumActionBar_btn);
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.about_ActionBar_btn);
        // The about dialog shows the app name with its version in parentheses, a blank line, then
        // the contact text.
        assertEquals("Foldering (1.1.4)\n\n" + activity.getString(R.string.email_us),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
