/*
 * Shows a user's certificates fetched from the server and, for the signed-in user, lets them add a
 * certificate from the gallery, camera or file manager and upload it as multipart data. onCreate
 * reads the stored user and any motivator extras. setData then picks whose list to load and
 * whether the upload row appears. Every server call answers through onSuccess or onFailure, which
 * tell list replies from upload replies by map key and swap the progress bar back for the content.
 * The MediaHandler setters store the camera, gallery or file-manager helper that onActivityResult
 * later reads.
 */
package com.dorretra.activity.motivator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.dorretra.R;
import com.dorretra.adapter.CertificateAdapter;
import com.dorretra.application.AppController;
import com.dorretra.beans.CertificateBean;
import com.dorretra.beans.UserBean;
import com.dorretra.dialog.ConnectionMessageDialog;
import com.dorretra.dialog.DialogUploadPhoto;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.interfaces.MediaHandler;
import com.dorretra.interfaces.UploadPhotoRemoveHandler;
import com.dorretra.prefrences.UserPref;
import com.dorretra.receiver.ConnectivityReceiver;
import com.dorretra.ui.CustomCrouton;
import com.dorretra.ui.OpenCamera;
import com.dorretra.ui.OpenFileManager;
import com.dorretra.ui.OpenGallery;
import com.dorretra.utils.AppHelper;
import com.dorretra.utils.CustomJsonParams;
import com.dorretra.utils.ErrorHelper;
import com.dorretra.utils.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * The activity passes itself into DialogUploadPhoto and CertificateAdapter, so those classes reach
 * back into it through the implemented interfaces. It also receives every ApiHandler reply as
 * their DataHandlerCallback.
 */
@EActivity(R.layout.activity_upload_certificate)
public class UploadCertificateActivity extends AppCompatActivity implements MediaHandler, UploadPhotoRemoveHandler, DataHandlerCallback, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    @ViewById(R.id.back_button)
    ImageView backButton;
    @ViewById(R.id.error_check_layout)
    RelativeLayout errorLayout;
    private LayoutAnimationController animation;
    @ViewById(R.id.progress)
    ProgressBar progressBar;
    @ViewById(R.id.my_certificate_list)
    RecyclerView certificateListView;
    @ViewById(R.id.activity_upload_certificate)
    ViewGroup viewGroup;
    private String motivatorId;
    /**
     * Stays false unless the launching intent carries motivator_id. When true, the screen only
     * shows another user's list: the upload row is hidden, and the flag is handed to the adapter.
     */
    private boolean isMotivator = false;
    /**
     * Taken from the parsed user record, so it stays null until a list reply arrives; the upload
     * branch of onSuccess has to create it in that case.
     */
    private ArrayList<CertificateBean> certificateList;
    private CertificateAdapter certiAdapter;
    @ViewById(R.id.main_layout)
    LinearLayout mainLayout;
    private UserBean userBean;
    private ConnectionMessageDialog cDialog = new ConnectionMessageDialog();
    private OpenCamera openCamera;

    private OpenGallery openGallery;
    private OpenFileManager openFileManager;
    /**
     * Bytes of the picked file waiting to go to the server. They are set in onActivityResult, sent
     * by getFileUpload or directly after a file pick, and cleared after a successful upload.
     */
    private byte[] byteArray;
    private String filename = null;
    /**
     * Activity request codes are 0 for file picks, 1 for gallery and 100 for camera, so each
     * onActivityResult branch matches one source. The permission request codes are a separate
     * numbering, which is why the gallery code and the camera-permission code can both be 1.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static int RESULT_LOAD_IMAGE = 1;
    private static int FILE_SELECT_CODE = 0;
    private static final int MY_PERMISSIONS_REQUEST_READ_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    @ViewById(R.id.upload_certi) TextView uploadCertificate;
    @ViewById(R.id.upload_layout) LinearLayout uploadLayout;
    @ViewById(R.id.toolbar_title) TextView toolbarTitle;

    /**
     * Runs once the views are bound, which the generated subclass does after this class's onCreate
     * body. userBean and the intent extras are therefore already read when it decides which list
     * to fetch.
     */
    @AfterViews
    public void setData() {
        Global.setFont(viewGroup, Global.sigRegular);

        // setStatusBarColor only exists from API 21, and the colour only shows when the window
        // draws the system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(UploadCertificateActivity.this, R.color.colorPrimaryDark));
        }

        backButton.setOnClickListener(this);
        uploadCertificate.setOnClickListener(this);
        animation = AnimationUtils.loadLayoutAnimation(UploadCertificateActivity.this, R.anim.exm);

        // Viewing a motivator loads that id and hides uploading. Otherwise the signed-in user's
        // own id is loaded and the upload row is shown.
        if (isMotivator) {
            getCertificates(motivatorId);
            uploadLayout.setVisibility(View.GONE);
            toolbarTitle.setText(Global.typeface(Global.sigRegular, "Certificates"));
        } else {
            getCertificates(userBean.getUser_id());
            uploadLayout.setVisibility(View.VISIBLE);
            toolbarTitle.setText(Global.typeface(Global.sigRegular, "Upload Certificates"));
        }
    }

    /**
     * Hides the content behind the progress bar until onSuccess or onFailure swaps them back.
     * onSuccess reads the returned user record from the POST_JSON_RESPONSE entry.
     */
    private void getCertificates(String userId) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject params = customJsonParams.getUserIdParam(userId);
        new ApiHandler(this).apiResponse(this, "Service/Getuserdata", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = UserPref.getUser(this);
        // Both extras are read only when motivator_id is present. The isMotivator cast needs that
        // extra to be a Boolean; without it the unboxing fails.
        if (getIntent().hasExtra("motivator_id")) {
            isMotivator = (boolean) getIntent().getSerializableExtra("isMotivator");
            motivatorId = (String) getIntent().getSerializableExtra("motivator_id");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on every resume keeps this activity as the listener when it returns to
        // the foreground.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is reported, as a crouton inside the error layout; regaining it
        // shows nothing.
        if (!isConnected) {
            new CustomCrouton(UploadCertificateActivity.this, getString(R.string.no_connection), errorLayout).setInAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_certi:
                // No existing certificate is passed, and the activity serves as both the context
                // and the handler the dialog reports picked media to.
                DialogUploadPhoto dialogUploadFile = DialogUploadPhoto.getInstance(this, UploadCertificateActivity.this, null, "Upload Certificates");
                dialogUploadFile.show(getSupportFragmentManager(), dialogUploadFile.getTag());

                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out animation replaces the default finish transition.
        overridePendingTransition(R.anim.no_change, R.anim.exit_to_right_fast);
    }

    /**
     * A single reply map may hold a list reply, an upload reply or both, so each key is checked on
     * its own rather than with else.
     */
    @Override
    public void onSuccess(HashMap<String, Object> success) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        JSONObject userResponse = (JSONObject) success.get("POST_JSON_RESPONSE");
        if (userResponse != null) {
            Gson gson = new Gson();
            // The signed-in user object is replaced by the server's record, so later getUser_id
            // calls for uploads and deletes use the id from that record.
            userBean = gson.fromJson(userResponse.toString(), UserBean.class);
            certificateList = userBean.getCertificates();
            certiAdapter = new CertificateAdapter(this, this, certificateList, isMotivator);
            certificateListView.setLayoutManager(new LinearLayoutManager(UploadCertificateActivity.this, LinearLayoutManager.VERTICAL, false));
            certificateListView.setLayoutAnimation(animation);
            certificateListView.setAdapter(certiAdapter);
        }

        JSONObject uploadResponse = (JSONObject) success.get("MULTIPART_FILE_RESPONSE");
        if (uploadResponse != null) {
            try {
                // A reply with an error key is shown as a failure even though it arrived through
                // onSuccess.
                if (uploadResponse.has("error")) {
                    cDialog.successShow(this, "Error!", "Error uploading the file", "Ok", false);
                } else {
                    Gson gson = new Gson();
                    CertificateBean certBean = gson.fromJson(uploadResponse.toString(), CertificateBean.class);
                    // Clearing the pending bytes and helpers makes the next pick start from
                    // nothing, so stale data cannot be sent twice.
                    filename = null;
                    byteArray = null;
                    openGallery = null;
                    openFileManager = null;
                    openCamera = null;

                    // The adapter is still null if this upload response arrives before the list
                    // response, or after it failed, so it is built here with the new certificate first.
                    if (certiAdapter == null) {
                        if (certificateList == null) {
                            certificateList = new ArrayList<>();
                        }
                        certificateList.add(0, certBean);
                        certificateListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        certiAdapter = new CertificateAdapter(this, this, certificateList, isMotivator);
                        certificateListView.setLayoutAnimation(animation);
                        certificateListView.setAdapter(certiAdapter);
                    } else {
                        certiAdapter.addCertificate(certBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the bytes already held in byteArray under the given name. The reply comes back to
     * onSuccess as MULTIPART_FILE_RESPONSE.
     */
    public void getFileUpload(String fileName) {
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        new ApiHandler(this).getMultiPartFileData(this, fileName, byteArray, userBean.getUser_id());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only the storage request code is handled, and only when the first result is a
                // grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The gallery or file manager is chosen by whether the second permission name,
                    // or the only one, contains "photos". For example, a request whose second
                    // entry contains "photos" resumes the gallery helper.
                    if (permissions.length > 1) {
                        if (permissions[1].toLowerCase().contains("photos")) {
                            openGallery.getPhotoGalleryPermission();
                        } else {
                            openFileManager.getFileManagerPermissions();
                        }
                    } else {
                        if (permissions[0].toLowerCase().contains("photos")) {
                            openGallery.getPhotoGalleryPermission();
                        } else {
                            openFileManager.getFileManagerPermissions();
                        }
                    }


                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code is RESULT_OK only if the user selects an Image
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Bitmap thumbnail = openGallery.getPhotoGallery(data);
            byteArray = AppHelper.getFileFromBitmap(UploadCertificateActivity.this, thumbnail);
            // Gallery images are re-encoded into byteArray. The dialog's getFileName step follows
            // instead of an immediate upload.
            cDialog.getFileName(UploadCertificateActivity.this, false);
        }
        // The three request-code checks are separate ifs, so one result runs at most one matching
        // branch plus the final camera-or-log step.
        if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK && null != data) {
            String fullPath = data.getDataString();
            String sub = fullPath.substring(fullPath.lastIndexOf("/") + 1);
            String pathOnly = fullPath.substring(0, fullPath.length() - sub.length() - 1);
            String filePath = fullPath;
            Uri selectedUri_PDF = data.getData();
            try {
                // If the helper throws, filePath keeps the raw data string. If it returns null or
                // an empty string, the path is looked up again from the Uri below.
                filePath = openFileManager.getFile(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (filePath == null) {
                filePath = AppHelper.getPDFPath(UploadCertificateActivity.this, selectedUri_PDF);
            } else if (filePath.equalsIgnoreCase("")) {
                try {
                    filePath = AppHelper.getPDFPath(UploadCertificateActivity.this, selectedUri_PDF);
                } catch (Exception e) {
                    cDialog.successShow(UploadCertificateActivity.this, "Error!",
                            "This file doesn't exist in device memory.", "Ok", false);
                }
            }

            if (filePath != null && !filePath.equalsIgnoreCase("")) {
                try {
                    // The file is first tried as an image, decoded from the path and then from a
                    // file Uri, and re-encoded.
                    Bitmap bitmap = AppHelper.getBitmap(filePath);
                    if (bitmap == null) {
                        Uri imageUri = Uri.fromFile(new File(filePath));
                        bitmap = AppHelper.getBitmapFromUri(imageUri, this);
                    }
                    byteArray = AppHelper.getFileFromBitmap(UploadCertificateActivity.this, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If anything in the image attempt throws, the raw file bytes are sent
                    // instead, which covers documents such as PDFs.
                    byteArray = AppHelper.converFileTobyteArray(filePath);
                }
                try {
                    // Spaces are stripped before the name is taken. For example, /storage/My
                    // Docs/a b.jpg gives the filename ab.jpg.
                    filePath = filePath.replace(" ", "");
                    String type = AppHelper.getMimeType(filePath);
                    filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                    Log.d("file name", filename);
                    Log.d("mime type", type);
                    progressBar.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    new ApiHandler(this).getMultiPartFileData(this, filename, byteArray, userBean.getUser_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Any result that is not a file pick drops the file-manager helper.
            openFileManager = null;
        }
        // The camera helper holds the captured image and returns it as a bitmap. As with the
        // gallery, the bytes are kept and the naming dialog follows.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                Bitmap bitmap = openCamera.previewCapturedImage();
                byteArray = AppHelper.getFileFromBitmap(UploadCertificateActivity.this, bitmap);
                cDialog.getFileName(UploadCertificateActivity.this, false);
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("result code", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        }
    }

    @Override
    public void onFailure(HashMap<String, Object> failMsg) {
        progressBar.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // Failures carry either a plain message under error or a Volley error that ErrorHelper
        // turns into text.
        if (failMsg.containsKey("error")) {
            cDialog.successShow(this, "Error!", (String) failMsg.get("error"), "Ok", false);
        } else {
            VolleyError error = (VolleyError) failMsg.get("VOLLEY_ERROR");
            cDialog.successShow(this, "Error!", ErrorHelper.getErrorResponse(error), "Ok", false);
        }

    }

    @Override
    public void setOpenCamera(OpenCamera openCamera) {
        this.openCamera = openCamera;
    }

    @Override
    public void setOpenGallery(OpenGallery openGallery) {
        this.openGallery = openGallery;
    }

    @Override
    public void setOpenFileManager(OpenFileManager openFileManager) {
        this.openFileManager = openFileManager;
    }

    @Override
    public void removePhoto() {

    }

    @Override
    public boolean setRemoveButton() {
        return false;
    }

    @Override
    public boolean setCameraButton() {
        return true;
    }

    @Override
    public boolean setFileButton() {
        return true;
    }

    /**
     * Sends the user id and certificate name to the delete endpoint. It does not toggle the
     * progress bar; failures still arrive at onFailure.
     */
    public void deleteCertificate(String certificate_name) {
        CustomJsonParams customJsonParams = new CustomJsonParams();
        JSONObject jsonObject = customJsonParams.delCertificate(userBean.getUser_id(), certificate_name);
        new ApiHandler(this).apiResponseBlank(this, "Service/DeleteCertificate", jsonObject);

    }
}
