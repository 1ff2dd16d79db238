/*
 * Callback interface for camera preview and recording events; a failure to open the camera reports
 * a FailReason value with a message.
 */
package com.zalsaza.live.video;

public interface YCCameraStatusListener {
	public enum FailReason {
		CAMERA_NOT_GRANTED,
		UNKNOWN,
		NO_FRONT_CAMERA
	}

	public void onPreviewCreated(YCVideoPreview preview);
	public void onPreviewStartSuccess();
	public void onPreviewStartFailed();
	public void onPreviewStopped();
	public void onOpenCameraFailed(FailReason reason, String msg);
	public void onVideoRecordStarted();
	public void onVideoRecordStopped();
}
