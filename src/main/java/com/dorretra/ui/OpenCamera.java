package com.dorretra.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Takes a photo with the device's camera app for one host activity. The camera is started with
 * the host's request code 100 (CAMERA_CAPTURE_IMAGE_REQUEST_CODE), so the host's onActivityResult
 * receives the result and then reads the photo through previewCapturedImage().
 * <p>
 * The camera app is asked for its "data" extra (a small bitmap), so no file or storage
 * permission is involved. Because previewCapturedImage() gets no intent, the result intent is
 * picked up on its way to the host: FragmentActivity.onActivityResult hands every result to the
 * support library's ActivityCompat.PermissionCompatDelegate before the host's own code runs after
 * super. The delegate installed here keeps the host's camera result and otherwise passes every
 * call on unchanged.
 */
public class OpenCamera {
    /**
     * Must equal CAMERA_CAPTURE_IMAGE_REQUEST_CODE in EditProfileActivity and
     * UploadCertificateActivity.
     */
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    private final Activity activity;
    private Intent resultData;
    private Bitmap photo;

    public OpenCamera(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the camera. Called by the host once its permissions are granted.
     */
    public void getPhoto() {
        startCamera();
    }

    /**
     * Opens the camera. Called by the host after the write-storage grant that followed a camera
     * request.
     */
    public void getCamera() {
        startCamera();
    }

    /**
     * The photo of the last camera result that reached the host, or null when there is none (the
     * camera returned no image). Read it after a RESULT_OK for request code 100.
     */
    public Bitmap previewCapturedImage() {
        if (resultData != null) {
            Bundle extras = resultData.getExtras();
            if (extras != null) {
                Object data = extras.get("data");
                if (data instanceof Bitmap) {
                    photo = (Bitmap) data;
                }
            }
        }
        return photo;
    }

    /**
     * The captured photo as Base64 (JPEG, no line breaks), or null without a photo.
     */
    public String getBase64Image() {
        Bitmap bitmap = photo != null ? photo : previewCapturedImage();
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    private void startCamera() {
        resultData = null;
        photo = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ActivityCompat.setPermissionCompatDelegate(new ResultCatcher(ActivityCompat.getPermissionCompatDelegate()));
        try {
            activity.startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No camera app found on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the host's camera result for this helper, then steps aside for the delegate that was
     * installed before it. It never consumes a call, so the host's onActivityResult always runs.
     */
    private class ResultCatcher implements ActivityCompat.PermissionCompatDelegate {
        private final ActivityCompat.PermissionCompatDelegate previous;

        ResultCatcher(ActivityCompat.PermissionCompatDelegate previous) {
            // A catcher left by an earlier helper is replaced, not chained.
            this.previous = previous instanceof ResultCatcher ? ((ResultCatcher) previous).previous : previous;
        }

        @Override
        public boolean requestPermissions(Activity host, String[] permissions, int requestCode) {
            return previous != null && previous.requestPermissions(host, permissions, requestCode);
        }

        @Override
        public boolean onActivityResult(Activity host, int requestCode, int resultCode, Intent data) {
            if (host == activity && requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                resultData = data;
                photo = null;
                if (ActivityCompat.getPermissionCompatDelegate() == this) {
                    ActivityCompat.setPermissionCompatDelegate(previous);
                }
            }
            return previous != null && previous.onActivityResult(host, requestCode, resultCode, data);
        }
    }
}
