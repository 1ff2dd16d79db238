package com.zalsaza.live.video;

/**
 * Callbacks for camera preview and recording state; onPreviewCreated passes in the new preview
 * view.
 */
public interface YCCameraStatusListener {
	public void onPreviewCreated(YCVideoPreview preview);
	public void onPreviewStartSuccess();
	public void onPreviewStartFailed();
	public void onPreviewStopped();
	public void onOpenCameraFailed();
	public void onVideoRecordStarted();
	public void onVideoRecordStopped();
}
