package com.lorvonex.foldering;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start, not a test: runs the launcher activity, MainActivity, in Robolectric over the
 * folder of pictures given as -Dpictures (the phone's external storage), with the media store
 * stand-in registered, and writes a PNG of the screen once the folder list has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("pictures")).toAbsolutePath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView loading = main.findViewById(R.id.loading_txtview);
        ListView list = main.findViewById(R.id.folderlist);
        for (int i = 0; i < 600 && (list.getAdapter() == null || loading.getText().length() > 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
