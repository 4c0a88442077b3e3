package com.lorvonex.foldering;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.ListView;


import com.lorvonex.foldering.folderlist.FolderList;
import com.lorvonex.foldering.iap.IabHelper;
import com.lorvonex.foldering.others.RbPreference;

import mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** External storage in a temporary folder, the media store stand-in, and the app's own starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    static PausedExecutorService background;
    RbPreference pref;

    @Before
    public void setUpDevice() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // AsyncTasks run in the order they were started, after the main thread's work, in idle()
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // as on a device, a file that is missing or no image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pref = new RbPreference(RuntimeEnvironment.getApplication());
    }

    @After
    public void unpaidStore() {
        IabHelper.setOwnedByTest(MainActivity.SKU_PREMIUM, false);
    }

    /** A real JPEG file of w x h pixels, taken (EXIF, UTC) and modified at the given time (ms). */
    protected File photo(String folder, String name, long modified, int w, int h) throws IOException {
        File file = new File(storage.getRoot(), folder + "/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        SimpleDateFormat exifDate = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        exifDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifDate.format(new Date(modified)));
        exif.saveAttributes();
        file.setLastModified(modified);
        return file;
    }

    protected static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Opens the folder as a user does: a tap on its row in MainActivity's list. */
    static FolderingActivity openFolder(String folderName) {
        MainActivity main = launchMain();
        ListView list = main.findViewById(R.id.folderlist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FolderList) list.getAdapter().getItem(i)).getFolderName().equals(folderName)) {
                shadowOf(list).performItemClick(i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        FolderingActivity activity = Robolectric.buildActivity(FolderingActivity.class, intent).setup().get();
        idle();
        return activity;
    }
}
