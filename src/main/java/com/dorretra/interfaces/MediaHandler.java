/*
 * Implementations receive the camera, gallery and file-manager handlers, plus a request to remove
 * the current photo.
 */
package com.dorretra.interfaces;

import com.dorretra.ui.OpenCamera;
import com.dorretra.ui.OpenFileManager;
import com.dorretra.ui.OpenGallery;

public interface MediaHandler {

	void setOpenCamera(OpenCamera openCamera);
	void setOpenGallery(OpenGallery openGallery);
	void setOpenFileManager(OpenFileManager openFileManager);
	void removePhoto();

}
