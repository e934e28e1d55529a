/*
 * Resolves a picked image's URI to a file path. A file URI gives its own path. Any other scheme is
 * queried through the ContentResolver for the MediaStore data column of the first row.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the URI of a picked image into its file path.
 */
public class ImageFilePath {

    /**
     * Returns the path of a file URI, or the _data column of a MediaStore content URI; null when
     * neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor, which a URI with no provider can give, leads to a null path.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read. An empty cursor gives null, and a cursor without the
            // data column throws IllegalArgumentException.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            // The cursor is closed whether the read returns or throws.
            cursor.close();
        }
    }
}
