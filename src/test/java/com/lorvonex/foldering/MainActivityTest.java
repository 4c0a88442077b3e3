/*
 * Tests MainActivity's folder list using three photos, two in Trip and one in Cats, each with a
 * distinct time. The tests cover the default order, the sort toggle and its saved mode, opening a
 * folder by tap, renaming, and the premium check on start. rows flattens the adapter into "name
 * count;" entries, so a single string compares both order and counts.
 */
package com.lorvonex.foldering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvonex.foldering.folderlist.FolderList;
import com.lorvonex.foldering.iap.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

public class MainActivityTest extends AppTestBase {
    @Before
    public void twoFolders() throws Exception {
        // Each image is 300x200, larger than the thumbnail size, so the thumbnails are scaled from
        // real images.
        photo("Trip", "a.jpg", 1000000000000L, 300, 200);
        photo("Trip", "b.jpg", 1000000100000L, 300, 200);
        photo("Cats", "c.jpg", 1000000200000L, 300, 200);
    }

    /**
     * For the fixture under the default order this yields "Trip 2;Cats 1;".
     */
    static String rows(MainActivity main) {
        Adapter adapter = ((ListView) main.findViewById(R.id.folderlist)).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            FolderList folder = (FolderList) adapter.getItem(i);
            rows.append(folder.getFolderName()).append(' ').append(folder.getNofPhotos()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void firstLaunchListsFoldersMostPhotosFirst() {
        MainActivity main = launchMain();

        assertEquals("Trip 2;Cats 1;", rows(main));
        // On a first launch the sort button reads "1" for count order; an empty loading text shows
        // that the load finished.
        assertEquals("1", ((Button) main.findViewById(R.id.getfolder)).getText().toString());
        assertEquals("", ((android.widget.TextView) main.findViewById(R.id.loading_txtview)).getText().toString());
    }

    @Test
    public void sortToggleFlipsAndIsKeptForTheNextLaunch() {
        MainActivity main = launchMain();
        Button sort = main.findViewById(R.id.getfolder);
        ListView list = main.findViewById(R.id.folderlist);
        assertEquals(2, list.getChildCount());

        sort.performClick();
        // the list draws none of the recycled thumbnails while the other sort loads
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.folder_thumb);
            // The thumbnails still drawn while the other sort loads must not be recycled yet.
            assertFalse(((BitmapDrawable) thumb.getDrawable()).getBitmap().isRecycled());
        }
        idle();
        assertEquals("A", sort.getText().toString());
        assertEquals("Cats 1;Trip 2;", rows(main));
        // The mode is saved as "foldername" or "count" and read by the next launch, which is why
        // again starts in name order.
        assertEquals("foldername", pref.getValue("sortMode", ""));

        MainActivity again = launchMain();
        assertEquals("A", ((Button) again.findViewById(R.id.getfolder)).getText().toString());
        assertEquals("Cats 1;Trip 2;", rows(again));

        sort.performClick();
        idle();
        assertEquals("Trip 2;Cats 1;", rows(main));
        assertEquals("count", pref.getValue("sortMode", ""));
    }

    @Test
    public void tappingARowOpensTheFolder() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();

        // Under count order, row 1 is Cats; the intent carries its name, its count as a string and
        // the whole parcelled folder list.
        shadowOf((ListView) main.findViewById(R.id.folderlist)).performItemClick(1);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Cats", intent.getStringExtra("folderName"));
        assertEquals("1", intent.getStringExtra("count"));
        ArrayList<FolderList> folders = intent.getParcelableArrayListExtra("folderNameAL");
        assertEquals(2, folders.size());

        // a tap while the reload on resume is loading opens the row that is shown
        photo("Dogs", "d1.jpg", 1000000300000L, 300, 200);
        photo("Dogs", "d2.jpg", 1000000400000L, 300, 200);
        photo("Dogs", "d3.jpg", 1000000500000L, 300, 200);
        controller.pause().resume();
        // The reload's background work runs without draining the main looper, so the list keeps
        // its old rows: Dogs with three photos would come first, yet row 0 still opens Trip.
        background.runAll();
        shadowOf((ListView) main.findViewById(R.id.folderlist)).performItemClick(0);
        assertEquals("Trip", shadowOf(main).getNextStartedActivity().getStringExtra("folderName"));
    }

    @Test
    public void renameFolderRenamesOnDiskAndReloads() {
        MainActivity main = launchMain();
        String root = storage.getRoot().getPath();

        // After idle, c.jpg sits under Dogs, Cats is gone, and the reloaded list shows Dogs in
        // place of Cats.
        main.renameFolder(root + "/Cats", root + "/Dogs", root + "/Cats", root + "/Dogs");
        idle();

        assertTrue(new File(root, "Dogs/c.jpg").exists());
        assertFalse(new File(root, "Cats").exists());
        assertEquals("Trip 2;Dogs 1;", rows(main));
    }

    @Test
    public void premiumCheckOnStart() {
        launchMain();
        // The true defaults prove the start wrote false when the store reports nothing owned.
        assertFalse(pref.getValue("isPremium", true));
        assertFalse(pref.getValue("isAutoRenew", true));

        // setOwnedByTest makes the helper report the SKU as owned; the base class clears it after
        // each test.
        IabHelper.setOwnedByTest(MainActivity.SKU_PREMIUM, true);
        launchMain();
        assertTrue(pref.getValue("isPremium", false));

        // a purchase recorded here that the store no longer shows
        IabHelper.setOwnedByTest(MainActivity.SKU_PREMIUM, false);
        // A recorded purchase that the store does not confirm is cleared on start, and
        // PurchaseActivity is opened.
        pref.put("anyPurchased", true);
        MainActivity main = launchMain();
        assertFalse(pref.getValue("anyPurchased", true));
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
