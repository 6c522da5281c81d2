/*
 * Three methods, each returning a boolean, for the camera, file and remove buttons.
 */
package com.dorretra.interfaces;

public interface UploadPhotoRemoveHandler {

	boolean setCameraButton();
	boolean setFileButton();
	boolean setRemoveButton();

}
