/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric does not have.
 * On each query and scan it indexes the image files under external storage into SQLite, with
 * MediaStore's column names, and answers the caller's projection, selection and order there.
 * The device supplies this provider, so the app's manifest does not declare it: tests and the
 * start register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER,"
                + " date_modified INTEGER, date_added INTEGER, orientation INTEGER, mime_type TEXT,"
                + " latitude REAL, longitude REAL, description TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        index();
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** MediaScannerConnection's scan: answers the scanned file's content Uri, if it is an image. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        index();
        Bundle out = new Bundle();
        Cursor cursor = db.query(TABLE, new String[] { "_id" }, "_data = ?", new String[] { arg }, null, null, null);
        if (cursor.moveToFirst()) {
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
        return out;
    }

    private synchronized void index() {
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            addImages(Environment.getExternalStorageDirectory());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void addImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                addImages(file);
            } else if (mimeType != null && mimeType.startsWith("image/")) {
                db.insert(TABLE, null, imageValues(file, mimeType));
            }
        }
    }

    private static ContentValues imageValues(File file, String mimeType) {
        String name = file.getName();
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("_display_name", name);
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("date_added", file.lastModified() / 1000);
        values.put("mime_type", mimeType);

        long dateTaken = -1;
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(file);
            dateTaken = exif.getDateTimeOriginal();
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270: orientation = 270;
                    break;
            }
        } catch (IOException e) {
            // not readable as an image with EXIF: no date taken and no turn
        }
        // as on current devices, an image with no EXIF date (a screenshot) has no date taken
        if (dateTaken > 0) {
            values.put("datetaken", dateTaken);
        }
        values.put("orientation", orientation);
        return values;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
