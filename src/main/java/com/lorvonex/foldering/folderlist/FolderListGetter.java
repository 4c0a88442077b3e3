package com.lorvonex.foldering.folderlist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the image folders (media buckets) from the media store, each with its photo count and a
 * small thumbnail of its newest photo.
 */
public class FolderListGetter {
    static final int THUMB_SIZE = 96;

    public ArrayList<FolderList> folderlists = new ArrayList<FolderList>();

    /**
     * sortType "count" puts the folders with the most photos first, "foldername" sorts by name.
     */
    public ArrayList<FolderList> getList(Context context, String sortType) {
        String[] projection = new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        // Buckets in the order they first appear, so each one's first row is its newest photo.
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Map<String, String> newestPaths = new HashMap<String, String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucket = cursor.getString(0);
                Integer count = counts.get(bucket);
                if (count == null) {
                    count = 0;
                    newestPaths.put(bucket, cursor.getString(1));
                }
                counts.put(bucket, count + 1);
            }
            cursor.close();
        }

        for (Map.Entry<String, Integer> bucket : counts.entrySet()) {
            FolderList folder = new FolderList(bucket.getKey(), bucket.getValue());
            folder.setThumbnail(decodeThumbnail(newestPaths.get(bucket.getKey())));
            folderlists.add(folder);
        }

        if (sortType.equalsIgnoreCase("count")) {
            Collections.sort(folderlists, new Comparator<FolderList>() {
                public int compare(FolderList a, FolderList b) {
                    return b.getNofPhotos() - a.getNofPhotos();
                }
            });
        } else {
            Collections.sort(folderlists, new Comparator<FolderList>() {
                public int compare(FolderList a, FolderList b) {
                    return a.getFolderName().compareToIgnoreCase(b.getFolderName());
                }
            });
        }
        return folderlists;
    }

    // Decodes at the smallest power-of-two scale that keeps both sides at least THUMB_SIZE.
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
