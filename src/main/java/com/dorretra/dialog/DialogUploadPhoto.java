package com.dorretra.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dorretra.R;
import com.dorretra.interfaces.MediaHandler;
import com.dorretra.interfaces.UploadPhotoRemoveHandler;
import com.dorretra.ui.OpenCamera;
import com.dorretra.ui.OpenFileManager;
import com.dorretra.ui.OpenGallery;
import com.dorretra.utils.Global;

/**
 * Lets the user choose where a photo or file comes from: camera, gallery, file or removing the
 * current photo. The host decides which of camera, file and remove are offered through
 * UploadPhotoRemoveHandler; the gallery is always offered. Each choice creates its helper for the
 * host activity and hands it to the host through MediaHandler before anything is started, because
 * the host's onActivityResult uses that helper.
 */
public class DialogUploadPhoto extends DialogFragment implements View.OnClickListener {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    /**
     * Request code of the camera permission asked by this dialog. The request goes through the
     * fragment, so the answer comes back to onRequestPermissionsResult here.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private MediaHandler mediaHandler;
    private UploadPhotoRemoveHandler removeHandler;
    private OpenCamera pendingCamera;

    /**
     * @param mediaHandler  receives the helpers and the remove request (the host activity)
     * @param removeHandler decides which rows are shown (the host activity)
     * @param message       optional line shown under the title; null shows none
     * @param title         the dialog's title
     */
    public static DialogUploadPhoto getInstance(MediaHandler mediaHandler, UploadPhotoRemoveHandler removeHandler,
                                                String message, String title) {
        DialogUploadPhoto dialog = new DialogUploadPhoto();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        dialog.setArguments(args);
        dialog.mediaHandler = mediaHandler;
        dialog.removeHandler = removeHandler;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // After the fragment is recreated the handlers are gone; the host activity is both.
        if (mediaHandler == null && activity instanceof MediaHandler) {
            mediaHandler = (MediaHandler) activity;
        }
        if (removeHandler == null && activity instanceof UploadPhotoRemoveHandler) {
            removeHandler = (UploadPhotoRemoveHandler) activity;
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upload_photo);
        ViewGroup viewGroup = dialog.findViewById(R.id.dialog_upload_photo);
        Global.setFont(viewGroup, Global.sigRegular);

        TextView titleTxt = dialog.findViewById(R.id.upload_photo_title);
        TextView messageTxt = dialog.findViewById(R.id.upload_photo_message);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString(TITLE);
        String message = args == null ? null : args.getString(MESSAGE);
        titleTxt.setText(title);
        if (Global.sigBold != null) {
            titleTxt.setTypeface(Global.sigBold);
        }
        if (message != null && !message.isEmpty()) {
            messageTxt.setText(message);
            messageTxt.setVisibility(View.VISIBLE);
        }

        View cameraButton = dialog.findViewById(R.id.camera_button);
        View galleryButton = dialog.findViewById(R.id.gallery_button);
        View fileButton = dialog.findViewById(R.id.file_button);
        View removeButton = dialog.findViewById(R.id.remove_button);
        View cancelButton = dialog.findViewById(R.id.upload_cancel_button);
        boolean camera = removeHandler == null || removeHandler.setCameraButton();
        boolean file = removeHandler != null && removeHandler.setFileButton();
        boolean remove = removeHandler != null && removeHandler.setRemoveButton();
        cameraButton.setVisibility(camera ? View.VISIBLE : View.GONE);
        fileButton.setVisibility(file ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(remove ? View.VISIBLE : View.GONE);

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.camera_button:
                OpenCamera openCamera = new OpenCamera(activity);
                if (mediaHandler != null) {
                    mediaHandler.setOpenCamera(openCamera);
                }
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    dismissAllowingStateLoss();
                    openCamera.getCamera();
                } else {
                    // The dialog stays up until the answer arrives; the camera opens on a grant.
                    pendingCamera = openCamera;
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                }
                break;
            case R.id.gallery_button:
                OpenGallery openGallery = new OpenGallery(activity);
                if (mediaHandler != null) {
                    mediaHandler.setOpenGallery(openGallery);
                }
                dismissAllowingStateLoss();
                openGallery.getPhotoGalleryPermission();
                break;
            case R.id.file_button:
                OpenFileManager openFileManager = new OpenFileManager(activity);
                if (mediaHandler != null) {
                    mediaHandler.setOpenFileManager(openFileManager);
                }
                dismissAllowingStateLoss();
                openFileManager.getFileManagerPermissions();
                break;
            case R.id.remove_button:
                dismissAllowingStateLoss();
                if (mediaHandler != null) {
                    mediaHandler.removePhoto();
                }
                break;
            case R.id.upload_cancel_button:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        Activity activity = getActivity();
        OpenCamera openCamera = pendingCamera;
        pendingCamera = null;
        dismissAllowingStateLoss();
        if (activity == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (openCamera == null) {
                // The fragment was recreated while the permission was asked.
                openCamera = new OpenCamera(activity);
                if (mediaHandler != null) {
                    mediaHandler.setOpenCamera(openCamera);
                }
            }
            openCamera.getCamera();
        } else {
            Toast.makeText(activity, "Camera permission is needed to take a photo.", Toast.LENGTH_SHORT).show();
        }
    }
}
