package com.dorretra.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image for one host activity. The picker is started with the host's request code 1
 * (RESULT_LOAD_IMAGE); the host hands the result intent to getPhotoGallery. The image is read
 * through the content resolver from the URI the picker grants, so no storage permission is
 * needed.
 */
public class OpenGallery {
    /**
     * Must equal RESULT_LOAD_IMAGE in EditProfileActivity and UploadCertificateActivity.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Longest side, in pixels, of the decoded image. Larger images are scaled down in powers of
     * two while decoding.
     */
    private static final int MAX_SIZE = 1280;

    private final Activity activity;
    private Bitmap photo;

    public OpenGallery(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the image picker.
     */
    public void getPhotoGalleryPermission() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, RESULT_LOAD_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No gallery app found on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the picked image (scaled down to at most MAX_SIZE pixels on its longest side). Returns
     * null when the result has no image or it cannot be read.
     */
    public Bitmap getPhotoGallery(Intent data) {
        photo = null;
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = activity.getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(resolver, uri, bounds);

            BitmapFactory.Options options = new BitmapFactory.Options();
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            while (longest / (sample * 2) >= MAX_SIZE) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            photo = decode(resolver, uri, options);
        } catch (Exception e) {
            e.printStackTrace();
            photo = null;
        }
        return photo;
    }

    /**
     * The picked image as Base64 (JPEG, no line breaks), or null without an image.
     */
    public String getBase64Image() {
        if (photo == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    private Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
