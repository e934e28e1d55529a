/*
 * Stores app files on external storage. createTempFile makes a file with a unique name in
 * PhotoFrame/ followed by the type's name. saveBitmapToLocal writes a bitmap into such a file as a
 * PNG and reports the path. The single instance is made on first use and holds no state.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.DirType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app on external storage: one folder per DirType under PhotoFrame, all of them
 * served by the app's FileProvider.
 */
public class FileUtils {

    /**
     * Set on the first getInstance call; the Context passed in is not kept.
     */
    private static FileUtils sInstance;

    public static FileUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileUtils();
        }
        return sInstance;
    }

    /**
     * Creates a new empty file in the folder of the given type; throws when it can't.
     */
    public File createTempFile(DirType type, String prefix, String suffix) throws IOException {
        // The folder takes the enum constant's name, so DirType.TEXT gives PhotoFrame/TEXT.
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoFrame/" + type.name());
        // If the folder still does not exist afterwards, File.createTempFile throws IOException to
        // the caller.
        dir.mkdirs();
        // The name is the prefix, a generated part and the suffix, for example IMG_ then digits
        // then .png. An existing file is never reused.
        return File.createTempFile(prefix, suffix, dir);
    }

    /**
     * Writes the bitmap as a PNG to a new file in the folder of the given type and returns its
     * path, or null when it can't be written.
     */
    public static String saveBitmapToLocal(DirType type, Bitmap bitmap, Context context) {
        try {
            File file = getInstance(context).createTempFile(type, "IMG_", ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even when compress throws. A failing close goes to the
                // IOException catch and gives null.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
