/*
 * Checks InputDialog's kept answer across calls, the name filter shared by three classes, and that
 * MediaScanner's scan request reaches the media provider.
 */
package com.lorvonex.foldering.others;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lorvonex.foldering.AppTestBase;
import com.lorvonex.foldering.FolderingActivity;
import com.lorvonex.foldering.MainActivity;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

public class OthersTest extends AppTestBase {
    @Test
    public void inputDialogKeepsTheFilteredAnswerForTheNextCall() {
        InputDialog input = new InputDialog();
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();

        // getInput returns the answer kept from the previous dialog, not this one's, so the first
        // call gives an empty string.
        assertEquals("", input.getInput(activity, ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Input New Folder Name", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("New*Folder");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the button's handler has stored the answer before the
        // next call.
        idle();

        assertEquals("New Folder", input.getInput(activity, "Trip"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rename \"Trip\" to", shadowOf(dialog).getTitle().toString());
        // Cancelling clears the kept answer, so the following call gives an empty string again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", input.getInput(activity, ""));
    }

    @Test
    public void stringReplaceRule() {
        // MainActivity, FolderingActivity and InputDialog each have their own StringReplace, and
        // all three must give the results below.
        List<UnaryOperator<String>> filters = Arrays.asList(MainActivity::StringReplace,
                FolderingActivity::StringReplace, InputDialog::StringReplace);
        for (UnaryOperator<String> filter : filters) {
            assertEquals("My Trip 2024", filter.apply("My Trip 2024"));
            assertEquals("My Trip ", filter.apply("My/Trip!!"));
            assertEquals("a b", filter.apply("a\nb"));
            assertEquals("여행 사진", filter.apply("여행   사진"));
            assertEquals("", filter.apply("?!"));
        }
    }

    /** The media store stand-in, noting each path it is asked to scan. */
    public static class ScanRecordingProvider extends MediaStoreProvider {
        /**
         * Stays null until call runs; volatile so the polling loop below sees the write.
         */
        static volatile String scanned;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Records the argument, then lets the parent index storage and answer the content Uri
            // as usual.
            scanned = arg;
            return super.call(method, arg, extras);
        }
    }

    @Test
    public void mediaScanningAsksTheMediaStoreToScanThePath() throws Exception {
        // Registered under authority "media" so the scanner's request reaches the recording
        // provider.
        Robolectric.setupContentProvider(ScanRecordingProvider.class, "media");
        File photo = photo("Trip", "a.jpg", 1000000000000L, 30, 30);

        MediaScanner.newInstance(RuntimeEnvironment.getApplication()).mediaScanning(photo.getPath());

        // Waits at most 100 × 50 ms, five seconds, for the scan to arrive.
        for (int i = 0; i < 100 && ScanRecordingProvider.scanned == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(photo.getCanonicalPath(), ScanRecordingProvider.scanned);
    }
}
