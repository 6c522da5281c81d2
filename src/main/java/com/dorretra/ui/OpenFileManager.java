package com.dorretra.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a document (a PDF or an image) for one host activity. The picker is started with the
 * host's request code 0 (FILE_SELECT_CODE); the host hands the result intent to getFile, which
 * turns it into a path on this device that the host can read.
 */
public class OpenFileManager {
    /**
     * Must equal FILE_SELECT_CODE in UploadCertificateActivity.
     */
    public static final int FILE_SELECT_CODE = 0;
    private static final String[] MIME_TYPES = {"application/pdf", "image/*"};
    /**
     * Folder in the app's cache where picked documents are copied.
     */
    private static final String COPY_FOLDER = "picked_files";

    private final Activity activity;

    public OpenFileManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the document picker.
     */
    public void getFileManagerPermissions() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES);
        } else {
            intent.setType("application/pdf");
        }
        try {
            activity.startActivityForResult(intent, FILE_SELECT_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No file manager found on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The path of the picked file. A file: URI gives its own path. A content: URI is copied into
     * the app's cache under the document's display name (spaces kept; the host strips them from
     * the upload name), and the copy's path is returned. Returns null when the result has no URI,
     * and throws when the content cannot be read.
     */
    public String getFile(Intent data) throws IOException {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = activity.getContentResolver();
        File folder = new File(activity.getCacheDir(), COPY_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File copy = new File(folder, displayName(resolver, uri));
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return copy.getAbsolutePath();
    }

    /**
     * The document's name from the provider, else the URI's last segment, without any folder
     * separators.
     */
    private String displayName(ContentResolver resolver, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.trim().isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.trim().isEmpty()) {
            name = "document";
        }
        return name.replace('/', '_').replace('\\', '_').replace(':', '_');
    }
}
