/*
 * Tries four sources in a fixed order and returns the first that gives a path: the file scheme, a
 * primary external-storage document id, the media data column of a content Uri, and a copy in the
 * app cache. The data column is used only when it names a file that exists; otherwise the content
 * is copied. A Uri that is neither file nor content and is not a primary storage document yields
 * null.
 */
package com.brileno.royalpos.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a file path: file Uris directly, primary-storage documents and
 * media rows through their path, anything else by copying the content into the cache folder under
 * its display name.
 */
public class FilePath {

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // A document id such as "primary:Download/a.pdf" splits into the volume "primary" and
            // the relative path "Download/a.pdf", which is joined to the external storage root;
            // ids of other volumes fall through to the content branch.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0]))
                return Environment.getExternalStorageDirectory() + "/" + split[1];
        }

        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String path = dataColumn(context, uri);
            if (path != null && new File(path).exists())
                return path;
            return copyToCache(context, uri);
        }
        return null;
    }

    /**
     * Null when the query throws, returns no row, or lacks the data column; the cursor is closed
     * on every path.
     */
    private static String dataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = "picked_file";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                name = cursor.getString(0);
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // getName keeps only the last segment of the display name, so the copy always lands
        // directly in the cache folder; a later file with the same name overwrites it.
        File out = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null)
                return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any read or write error gives null, as does a provider that returns no stream.
            return null;
        }
    }
}
