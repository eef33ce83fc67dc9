/*
 * Turns a picker's Uri into a local file path, copying the content when the Uri is not a plain
 * file.
 */
package com.solvonix.third.party.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Copies the document a picker returned into the app's cache, under its display name, and
     * returns the copy's path; null when it cannot be read.
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        // A file-scheme Uri already names a local path, so it is returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A fallback name from the current time, kept when the provider gives no usable display
        // name.
        String name = "upload_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    // Only the last path element is kept, so a display name such as a/b.pdf
                    // becomes b.pdf and the copy stays directly in the cache directory; empty, .
                    // and .. are rejected for the same reason.
                    String displayName = new File(cursor.getString(index)).getName();
                    if (!displayName.isEmpty() && !".".equals(displayName) && !"..".equals(displayName)) {
                        name = displayName;
                    }
                }
            }
        }
        File file = new File(context.getCacheDir(), name);
        // An existing cache file of the same name is overwritten, and any exception while opening
        // or copying makes the method return null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            // Copies in 8 KiB chunks, writing only the bytes each read returned.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
