/*
 * Wraps one Android camera for live video: it opens the front or rear camera, picks a preview size
 * and frame rate, and hands raw NV21 preview frames or H.264 bytes to native code through
 * PushData. getCameraWrap lazily creates and caches one instance, which owns a HandlerThread; its
 * mHandler runs the recording tasks in post order on that one thread. A one-second recording to
 * ANALYSIS_FILE_PATH is followed by ParseStartTask, which feeds that file to the native H.264
 * parser and then fires RECORD_READY. Socket recording instead pipes MediaRecorder output through
 * a local socket pair into ReadSocketTask, which pushes each chunk to native code. startCamera
 * must open the camera before any recording or preview-callback code touches mCamera or
 * mCameraPrevious.
 */
package com.zalsaza.live.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalsaza.live.YCMedia;
import com.zalsaza.live.utils.YCLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraWrap {

	/**
	 * Camera ids accepted by switchCamera; only FRONT_CAMERA selects the front camera, and any
	 * other value selects the rear one.
	 */
	public static final int FRONT_CAMERA = 0;
	public static final int REAR_CAMERA = 1;

	private int anchorNativePointer = 0;
	private Camera mCamera = null;
	private CameraPreview mCameraPrevious = null;
	private MediaRecorder mMediaRecorder = null;

	private LocalSocket sender;
	private LocalSocket receiver;
	private LocalServerSocket lss;
	/**
	 * Volatile because ReadSocketTask polls it from its own thread while the handler-thread tasks
	 * set and clear it.
	 */
	private volatile boolean isRecording = false;

	private int mCurrentCam = REAR_CAMERA;
	private boolean mHasFrontCamera = false;
	/**
	 * Set by getPara from the opened camera's flash modes; setTorch does nothing while it is
	 * false.
	 */
	private boolean mCanTorch = false;
	
	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
	private int h264HandlerNativePointer = 0;
	private int mAppId = 0;
	private int CPU_TYPE = 1;
	
	private static CameraWrap mCameraWrap;
	/**
	 * Event codes passed to OnCameraEventHandler.onEvent; BAD_CAMERA is sent when opening a camera
	 * or starting socket recording fails, or when the surface is ready but the camera never
	 * started.
	 */
	public final static int PREVIEW_STARTED = 1;
	public final static int PREVIEW_STOPPED = 2;
	public final static int RECORD_READY = 3;
	public final static int REC_START = 5;
	public final static int REC_STOP = 6;
	public final static int BAD_CAMERA = 7;

	/**
	 * Output size sent to native code with every PushData call; getPara overwrites it with the
	 * preview size it picks, so 320x240 holds only until a camera is opened.
	 */
	public int VIDEO_WIDTH = 320;
	public int VIDEO_HEIGHT = 240;
	
	/**
	 * Lower bound for the frame rate search in getPara; FRAME_RATE then holds the rate actually
	 * chosen and applied to the preview.
	 */
	private static final int EXPECT_FRAME_RATE = 10;
	private int FRAME_RATE = EXPECT_FRAME_RATE;
	
	
	private OnCameraEventHandler mEventHandler = null;

	/**
	 * Holds one preview frame for snapshots: width and height are the output video size copied in
	 * by getSnapshot, while dataWidth and dataHeight are the camera preview size set when a camera
	 * opens.
	 */
	static public class SnapshotInfo {
		public int width;
		public int height;

		// size of the data
		public int dataWidth;
		public int dataHeight;
		public byte[] data;
		/**
		 * Cleared by startVideoEncoder and stopVideoEncoder; while false, the next preview frame
		 * is stored and the flag is set, so data keeps that one frame until the flag is cleared
		 * again.
		 */
		public boolean updated;

		/**
		 * Only data and the output size are checked; dataWidth and dataHeight may still be zero.
		 */
		public boolean isValid() {
			if (data == null || width == 0 || height == 0)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return String.format("%d %d", dataWidth, dataHeight);
		}
	}

	private SnapshotInfo mSnapshotInfo = new SnapshotInfo();

	// Interfaces for notify application upper layer.
	public static interface OnCameraEventHandler {
		/**
		 * event is one of the int codes declared in CameraWrap, such as REC_START or BAD_CAMERA.
		 */
		public void onEvent(int event);

		public void onCapability(boolean hasTorch, boolean hasFrontCamera);
	};

	private native void InitJNI(Object obj);

	private native void DeinitJNI();

	private native void PushData(byte[] data, int datasize, int width, int height);
	
	private native int CreateH264ParseHandle();
	
	private native int DestoryH264ParseHandle();
	
	private native int ParseH264Data(byte[] data, int datasize);
	
	private native int GetH264Param();
	
	public void setEventHandler(OnCameraEventHandler handler) {
		mEventHandler = handler;
	}

	/**
	 * Refreshes the output size and returns the shared object itself, so later frame updates show
	 * through the same reference.
	 */
	public SnapshotInfo getSnapshot() {
		mSnapshotInfo.width = VIDEO_WIDTH;
		mSnapshotInfo.height = VIDEO_HEIGHT;
		return mSnapshotInfo;
	}

	public boolean isTorchModeOn() {
		return mTorchMode;
	}

	/**
	 * Counts cameras through reflection, so it also runs where getNumberOfCameras is absent; it
	 * reports true for two or more cameras without checking which way they face, and any
	 * reflection failure yields false.
	 */
	public boolean hasFrontCamera() {
		try {
			Method m = Camera.class.getMethod("getNumberOfCameras", null);
			YCLog.debug(this, "Got method");
			int num = (Integer) m.invoke(null, null);
			YCLog.debug(this, "has %d camera", num);
			if (num < 2)
				return false;
			return true;
		} catch (Exception ex) {
			YCLog.debug(this, "Failed");
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Native state is initialised first with this object; then a HandlerThread is started so
	 * mHandler can queue the recording tasks off the caller's thread.
	 */
	private CameraWrap() {
		InitJNI(this);

		YCLog.debug(this, "CameraWrap created");
		
		mHandlerThread = new HandlerThread("CameraWrap HandlerThread");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
		CPU_TYPE = Runtime.getRuntime().availableProcessors();
		YCLog.debug(this, "CPU number "+CPU_TYPE);
	}

	private boolean mUseFrontFacingCamera = false;
	public static CameraWrap getCameraWrap() {
		if (mCameraWrap == null) {
			mCameraWrap = new CameraWrap();
		}
		return mCameraWrap;
	}
	/**
	 * Takes effect only the next time startCamera opens a camera.
	 */
	public void useFrontFacingCamera(boolean use) {
		mUseFrontFacingCamera = use;
	}
	/**
	 * Releases native state and quits the handler thread's looper, so tasks still queued on
	 * mHandler do not run; mCamera and the recorder are left as they are.
	 */
	public void release() {
		DeinitJNI();

		mHandlerThread.quit();
		if (mHandler != null) {
			mHandler = null;
		}
		YCLog.debug(this, "CameraWrap released");
	}

	private OnSurfaceCreatedHandler mSurfaceHandler = null;
	public void setSurfaceHandler(OnSurfaceCreatedHandler handler) {
		mSurfaceHandler = handler;
	}
	
	/**
	 * Records one second of H.264 into ANALYSIS_FILE_PATH so the stream's parameters can be read
	 * back; it needs mCameraPrevious from startCamera.
	 */
	private class StartRecordToFileTask implements Runnable {
		private int width;
		private int height;
		private int frameRate;

		public StartRecordToFileTask(int width, int height, int frameRate) {
			super();
			this.width = width;
			this.height = height;
			this.frameRate = frameRate;
		}

		@Override
		public void run() {
			// Three cases by preview state. Surface ready and camera started: recording starts and
			// the stop is scheduled 1000 ms later. Surface ready but camera not started:
			// BAD_CAMERA is reported. Surface not ready: a fresh copy of this task is reposted
			// every 1000 ms until it is.
			if (mCameraPrevious.mOnSurfaceChanged && mCameraPrevious.mCameraStarted) {
				if (prepareVideoRecorder(width, height, frameRate, true)) {
					isRecording = true;
					mMediaRecorder.start();
					mHandler.postDelayed(new StopRecordToFileTask(), 1000);
					YCLog.debug(this, "Start REC to file");
				} else {
					YCLog.debug(this, "preprareVideoRecorder Error");
					releaseMediaRecorder();
				}
			} else if (mCameraPrevious.mOnSurfaceChanged && !mCameraPrevious.mCameraStarted) {
				YCLog.debug(this, "Surface ready but camera not started, error");
				if (mEventHandler != null) {
					mEventHandler.onEvent(BAD_CAMERA);
				}
			} else if (!mCameraPrevious.mOnSurfaceChanged) {
				YCLog.debug(this, "Surface not ready, wait 1s");
				mHandler.postDelayed(
						new StartRecordToFileTask(this.width, this.height, this.frameRate), 1000);
			}
		}
	}

	/**
	 * Acts only while a recording runs; after releasing the recorder it queues ParseStartTask on
	 * the same handler, so parsing starts only after the file is finished.
	 */
	private class StopRecordToFileTask implements Runnable {

		@Override
		public void run() {
			YCLog.debug(this, "Stop Rec Task");
			if (isRecording) {
				mMediaRecorder.stop();
				releaseMediaRecorder();

				isRecording = false;
				mHandler.post(new ParseStartTask());
			}
		}
	}

	/**
	 * Builds a connected local socket pair named VideoCamera: receiver connects to the server
	 * socket and sender is the accepted end. Bytes MediaRecorder writes to sender's descriptor
	 * come out of receiver.
	 */
	private class StartRecToSocketTask implements Runnable {

		private int width;
		private int height;
		private int frameRate;

		public StartRecToSocketTask(int width, int height, int frameRate) {
			super();
			this.width = width;
			this.height = height;
			this.frameRate = frameRate;
		}

		@Override
		public void run() {
			receiver = new LocalSocket();
			try {
				lss = new LocalServerSocket("VideoCamera");
				receiver.connect(new LocalSocketAddress("VideoCamera"));
				receiver.setReceiveBufferSize(500000);
				receiver.setSendBufferSize(500000);
				sender = lss.accept();
				sender.setReceiveBufferSize(500000);
				sender.setSendBufferSize(500000);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// sender is checked first, so prepareVideoRecorder never calls
			// sender.getFileDescriptor on a null socket; either failure reports BAD_CAMERA.
			if (sender != null && prepareVideoRecorder(width, height, frameRate, false)) {
				isRecording = true;
				mMediaRecorder.start();
				mReadSocketTask = new ReadSocketTask(mUploadDataHandler);
				mReadSocketTask.start();
				YCLog.debug(this, "REC Start");
			} else {
				YCLog.debug(this, "preprareVideoRecorder Error");
				releaseMediaRecorder();
				if (mEventHandler != null) {
					mEventHandler.onEvent(BAD_CAMERA);
				}
			}
		}
	}

	/**
	 * Stops and releases the recorder if running, then clears isRecording so ReadSocketTask leaves
	 * its loop at the next check. It closes the server socket and both ends in that order; the
	 * first close that throws skips the rest and is only logged.
	 */
	private class StopRecToSocketTask implements Runnable {

		@Override
		public void run() {
			YCLog.debug(this, "Stop Rec Task");
			if (isRecording) {
				mMediaRecorder.stop();
				releaseMediaRecorder();
			}

			isRecording = false;

			try {
				lss.close();
				receiver.close();
				sender.close();
			} catch (Exception e) {
				YCLog.debug(this, "Stop Rec Task failed: " + e.getMessage());
			}

			YCLog.debug(this, "Stop Rec Task done");
		}
	}
	
	/**
	 * Feeds the recorded file to the native parser in 1024-byte chunks, passing the count actually
	 * read; e.g. a 2500-byte file goes in as 1024, 1024 and 452 bytes. A missing or unreadable
	 * file is only logged, and the parser is still queried and destroyed and RECORD_READY still
	 * sent.
	 */
	private class ParseStartTask implements Runnable {
		
		@Override
		public void run() {
			YCLog.debug(this, "ParseStart Task run");
			CreateH264ParseHandle();
			
			File file = new File(ANALYSIS_FILE_PATH);
			try {
				InputStream inputStream = new FileInputStream(file);
				byte[] temp = new byte[1024];
				int byteRead = 0; 
				while ((byteRead = inputStream.read(temp)) != -1) {
					ParseH264Data(temp, byteRead);
				}
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			GetH264Param();

			DestoryH264ParseHandle();
			if (mEventHandler != null) {
				mEventHandler.onEvent(RECORD_READY);
			}
			
			YCLog.debug(this, "ParseTask done");
		}
	}

	/**
	 * Opens the camera chosen by mUseFrontFacingCamera, wraps it in a new CameraPreview built with
	 * the app context from YCMedia, and hands that preview to the surface handler.
	 */
	private void startCamera() {
		YCLog.debug(this, "Start camera");

		if (!mUseFrontFacingCamera) {
			openRearCamera();
		} else {
			openFrontFacingCamera();
		}

		Context appCtx = YCMedia.getInstance().getAppContext();
		mCameraPrevious = new CameraPreview(appCtx, mCamera, mEventHandler,this);

		if (mSurfaceHandler != null) {
			mSurfaceHandler.surfaceCreated(mCameraPrevious);
		}
	}

	/**
	 * On SDK 8 and later reconnect is called first to take the camera back after
	 * prepareVideoRecorder unlocked it for MediaRecorder. Then the preview is stopped and the
	 * camera released and cleared. PREVIEW_STOPPED is sent even when no camera was open.
	 */
	private void stopCamera() {
		YCLog.debug(this, "Stop Camera");
		
		if (mCamera != null) {
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				try {
					mCamera.reconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		if (mEventHandler != null) {
			mEventHandler.onEvent(PREVIEW_STOPPED);
		}
	}

	/**
	 * Requires an open camera; afterwards MyPrevCallback receives each preview frame.
	 */
	public void setPreviewCallback() {
		YCLog.debug(this, "Set CamerPrev func");
		mCamera.setPreviewCallback(mPrevCallback);
	}

	private MyPrevCallback mPrevCallback = new MyPrevCallback();
	private boolean mEncodeStarted = false;

	/**
	 * Setting mEncodeStarted makes MyPrevCallback forward preview frames, and clearing updated
	 * lets the next frame refresh the snapshot. REC_START is sent even when no camera is open.
	 */
	private void startVideoEncoder(final int width, final int height,
			final int frameRate) {
		
		YCLog.debug(this, "Start Video Encoder");
		
		if (mCamera != null) {
			mSnapshotInfo.updated = false;
			mEncodeStarted = true;
		} else {
			YCLog.debug(this, "Camera empty");
		}
		
		if (mEventHandler != null) {
			mEventHandler.onEvent(REC_START);
		}
	}

	private void stopVideoEncoder() {
		YCLog.debug(this, "Stop Video Encoder");

		mEncodeStarted = false;
		mSnapshotInfo.updated = false;
		
		if (mEventHandler != null) {
			mEventHandler.onEvent(REC_STOP);
		}
	}

	/**
	 * Receives each preview frame and sends it to native code with the current output size. An
	 * NV21 frame uses 12 bits per pixel, so 320x240 gives 320*240*3/2 = 115200 bytes.
	 */
	private class MyPrevCallback implements Camera.PreviewCallback {
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data == null) {
				YCLog.debug(this, "Empty preview frame data");
				return;
			}

			if (!mSnapshotInfo.updated) {
				mSnapshotInfo.data = data;
				mSnapshotInfo.updated = true;
			}

			if (mEncodeStarted) {
				PushData(data, data.length,VIDEO_WIDTH,VIDEO_HEIGHT);
			}
		}
	}

	/**
	 * Ignored without an open camera or when getPara found no torch mode; mTorchMode changes only
	 * after setParameters succeeds, and failures are only printed.
	 */
	private void setTorch(boolean enable) {
		if (mCamera != null && mCanTorch) {
			try {
				Camera.Parameters params = mCamera.getParameters();
				if (enable) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				mCamera.setParameters(params);
				mTorchMode = enable;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only records the choice; the open camera is not touched, and the next startCamera uses the
	 * new side.
	 */
	private boolean switchCamera(int cam_id) {
		YCLog.debug(this, "Switch Camera to %d", cam_id);
		if(cam_id ==  FRONT_CAMERA)
		   mUseFrontFacingCamera = true;
		else
		   mUseFrontFacingCamera = false;
		
		return true;
	}

	private interface RecDataHandler {
		public void onData(byte[] data, int len);
	}

	/**
	 * Forwards each chunk read from the socket to native code with the current output size.
	 */
	private class UploadDataHandler implements RecDataHandler {
		public void onData(byte[] data, int len) {
			PushData(data, len,VIDEO_WIDTH,VIDEO_HEIGHT);
		}
	}

	private UploadDataHandler mUploadDataHandler = new UploadDataHandler();
	/**
	 * Reader thread for socket recording: while isRecording is true, it reads from receiver and
	 * passes each non-empty chunk to dataHandler.
	 */
	private class ReadSocketTask extends Thread {
		private RecDataHandler dataHandler = null;
		private InputStream fis = null;

		public ReadSocketTask(RecDataHandler hander) {
			super();
			this.dataHandler = hander;
		}

		public void run() {
			YCLog.debug(this, "ReadSocketThread run");

			try {
				fis = receiver.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			int available = 0;

			while (isRecording) {
				try {
					available = receiver.getReceiveBufferSize();
					// A new buffer each pass, sized from receiver's receive buffer size (500000
					// bytes was requested at setup), so one read can take a large chunk.
					byte[] data = new byte[available];
					int ret = fis.read(data);
					// -1: the sender end is closed and no more data comes.
					if (ret < 0)
						break;

					if (this.dataHandler != null)
						if (ret != 0)                                  
							dataHandler.onData(data, ret);
					
					// Adds bytes, not bits, to the running total that CalcBitRateTask averages.
					bitRate += ret;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			YCLog.debug(this, "ReadingThread quit");
		}
	};
	private ReadSocketTask mReadSocketTask;

	private int bitRate = 0;
	private int count = 0;
	private CalcBitRateTask mCalcBitRateTask = new CalcBitRateTask();
	
	/**
	 * Logs bitRate divided by the number of ticks and reposts itself every 1000 ms, giving average
	 * bytes per tick; e.g. 300000 bytes after 3 ticks logs 100000.
	 */
	private class CalcBitRateTask implements Runnable {
		@Override
		public void run() {
			count++;
			YCLog.debug(this, "bitRate %d", (bitRate/count));
			
			mHandler.postDelayed(mCalcBitRateTask, 1000);
		}
	}
	
	/**
	 * Resets or creates the recorder and unlocks mCamera so MediaRecorder can drive it. Source,
	 * format, output, size, encoder and rate are set in the order MediaRecorder needs. With file
	 * true the output is ANALYSIS_FILE_PATH; otherwise it is sender's descriptor, so sender must
	 * be connected. Failed prepare releases the recorder and returns false.
	 */
	private boolean prepareVideoRecorder(int width, int height, int frameRate, boolean file) {
		YCLog.debug(this, "prepare VideoRecorder %d %d %d", width, height, frameRate);
		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
		else
			mMediaRecorder.reset();

		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		if (file) {
			mMediaRecorder.setOutputFile(ANALYSIS_FILE_PATH);
		} else {
			// file descriptor setting
			mMediaRecorder.setOutputFile(sender.getFileDescriptor());
		}

		mMediaRecorder.setVideoSize(width, height);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoFrameRate(frameRate);

		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			YCLog.debug(this, "IllegalStateException preparing MediaRecorder: "
					+ e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			YCLog.debug(this, "IOException preparing MediaRecorder: "
					+ e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	boolean isAvailableSprintFFC = true;
	boolean useFront = true;

	private void checkForCamera() {
		try {
			Class.forName("android.hardware.HtcFrontFacingCamera");
			isAvailableSprintFFC = true;
		} catch (Exception e) {
			isAvailableSprintFFC = false;
		}
	}


	/**
	 * Any camera already held is reconnected and released first so Camera.open can take the
	 * device. getPara picks size and rate, which are applied with NV21 format. Any failure is
	 * printed and reported as BAD_CAMERA.
	 */
	private void openRearCamera() {
		YCLog.debug(this, "getCameraInstance");
		if (mCamera != null) {
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				try {
					mCamera.reconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			mCamera.release();
			mCamera = null;
		}

		try {
			mCamera = Camera.open();
			Camera.Parameters para = mCamera.getParameters();
			Camera.Size prevSize = getPara(para);

			mSnapshotInfo.dataWidth = prevSize.width;
			mSnapshotInfo.dataHeight = prevSize.height;
			para.setPreviewSize(prevSize.width, prevSize.height);
			para.setPreviewFrameRate(FRAME_RATE);
			para.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(para);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mEventHandler != null)
				mEventHandler.onEvent(CameraWrap.BAD_CAMERA);
		}
	}

	/**
	 * Uses reflection so it runs where the multi-camera API may be absent: it counts cameras,
	 * fills one CameraInfo per index, and opens an index whose facing is front, configured like
	 * openRearCamera.
	 */
	private void openFrontFacingCamera() {
		try {
			// analyze the method reflected by Reflection
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Object cameraObject = null;
			Field facingField = null;
			int cameras = 0;

			Method method = cameraClass.getMethod("getNumberOfCameras");
			if (method != null) {
				cameras = (Integer) method.invoke(null, null);
			}

			Class<?> cameraInfoClass = Class
					.forName("android.hardware.Camera$CameraInfo");

			if (cameraInfoClass != null) {
				cameraObject = cameraInfoClass.newInstance();
			}

			if (cameraObject != null) {
				facingField = cameraObject.getClass().getField("facing");
			}

			Method methodInfo = cameraClass.getMethod("getCameraInfo", int.class,
					cameraInfoClass);
			if (methodInfo != null && cameraInfoClass != null 
					&& facingField != null) {
				for (int i = 0; i < cameras; i++) {
					methodInfo.invoke(null, i, cameraObject);
					int facing = facingField.getInt(cameraObject);
					if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						try {
							Method methodOpen = cameraClass.getMethod("open",
									int.class);
							if (methodOpen != null) {
								mCamera = (Camera) (methodOpen.invoke(null, i));
								
								Camera.Parameters para = mCamera.getParameters();
								Camera.Size prevSize = getPara(para);
								
								mSnapshotInfo.dataWidth = prevSize.width;
								mSnapshotInfo.dataHeight = prevSize.height;
								para.setPreviewSize(prevSize.width, prevSize.height);
								para.setPreviewFrameRate(FRAME_RATE);
								para.setPreviewFormat(ImageFormat.NV21);
								mCamera.setParameters(para);
							}
						} catch (RuntimeException ex) {
							YCLog.debug(this, "Camera failed to open: "
									+ ex.getLocalizedMessage());
						}
					}
				}
			}
		} catch (ClassNotFoundException ex) {
			YCLog.debug(this, "ClassNotFoundException"
					+ ex.getLocalizedMessage());
		} catch (NoSuchMethodException ex) {
			YCLog.debug(this, "NoSuchMethodException"
					+ ex.getLocalizedMessage());
		} catch (NoSuchFieldException ex) {
			YCLog.debug(this, "NoSuchFieldException"
					+ ex.getLocalizedMessage());
		} catch (IllegalAccessException ex) {
			YCLog.debug(this, "IllegalAccessException"
					+ ex.getLocalizedMessage());
		} catch (InvocationTargetException ex) {
			YCLog.debug(this, "InvocationTargetException"
					+ ex.getLocalizedMessage());
		} catch (InstantiationException ex) {
			YCLog.debug(this, "InstantiationException"
					+ ex.getLocalizedMessage());
		} catch (SecurityException ex) {
			YCLog.debug(this, "SecurityException"
					+ ex.getLocalizedMessage());
		}

		// if front camera failed, try to open rear camera
		if (mCamera == null) {
			YCLog.debug(this, "Open Front Camera fail, fallback to open rear camera");
			openRearCamera();
		}
	}

	/**
	 * Chooses preview size and frame rate, and as side effects sets FRAME_RATE, mCanTorch,
	 * VIDEO_WIDTH and VIDEO_HEIGHT. Size is 320x240 if listed; otherwise it is the smallest width,
	 * with the first one winning ties. E.g. from 640x480, 176x144 and 352x288 it returns 176x144.
	 */
	private Camera.Size getPara(Camera.Parameters para) {
		List<Camera.Size> psize = para.getSupportedPreviewSizes();

		YCLog.debug(this, ">>Supported Previous Size");
		// In case we not support 320*240, find the 1st smallest size as default
		int minimumWidth = Integer.MAX_VALUE;
		int minimumWidthIndex = 0;
		// We support 320*240 by default
		boolean support320240 = false;
		Camera.Size result = null;

		for (int i = 0; i < psize.size(); i++) {
			if (psize.get(i).width < minimumWidth) {
				minimumWidth = psize.get(i).width;
				minimumWidthIndex = i;
			}

			if (psize.get(i).width == 320 && psize.get(i).height == 240) {
				support320240 = true;
				result = psize.get(i);
			}
		}

		if (!support320240) {
			result = psize.get(minimumWidthIndex);
		}

		List<Integer> prevFormats = para.getSupportedPreviewFormats();
		for (int i = 0; i < prevFormats.size(); i++) {
		}

		int targetFrameRate = -1;
		int minimumDelta = Integer.MAX_VALUE;
		// pick the smallest supported frame rate not below the expected one
		int frameRateIndex = 0;
		List<Integer> prevFrameRates = para.getSupportedPreviewFrameRates();
		for (int i = 0; i < prevFrameRates.size(); i++) {
			int frameRate = prevFrameRates.get(i);
			if (frameRate >= EXPECT_FRAME_RATE) {
				if (frameRate - EXPECT_FRAME_RATE < minimumDelta) {
					minimumDelta = frameRate - EXPECT_FRAME_RATE;
					frameRateIndex = i;
				}
			}
		}

		// If no rate reaches EXPECT_FRAME_RATE, frameRateIndex stays 0 and the first listed rate
		// is used; e.g. 5, 15, 30 gives 15, while 5, 8 gives 5.
		targetFrameRate = prevFrameRates.get(frameRateIndex);
		FRAME_RATE = targetFrameRate;
		YCLog.debug(this, "Find Target FrameRate " + FRAME_RATE);

		//Check whether the device support Torch Mode
		List<String> mode = para.getSupportedFlashModes();

		// A null flash-mode list throws inside the try and is swallowed, leaving mCanTorch false.
		try {
			mCanTorch = false;
			for (int i = 0; i < mode.size(); i++) {
				if (mode.get(i).contains(
						new StringBuffer(Camera.Parameters.FLASH_MODE_TORCH))) {
					YCLog.debug(this, "Support TorchMode");
					mCanTorch = true;
					break;
				}
			}
		} catch (Exception ex) {
		}

		// The size sent with every PushData call follows the preview size chosen here.
		VIDEO_WIDTH = result.width;
		VIDEO_HEIGHT = result.height;
		YCLog.debug(this, "width " + VIDEO_WIDTH + " height " + VIDEO_HEIGHT);
		
		return result;
	}

	private boolean mTorchMode = false;

	/**
	 * Fixed path that the file recording writes and ParseStartTask reads back.
	 */
	@SuppressLint("SdCardPath")
	private static final String ANALYSIS_FILE_PATH = "/sdcard/temp.mp4";
	
	/**
	 * Receives each new CameraPreview created by startCamera.
	 */
	public static interface OnSurfaceCreatedHandler {
		public void surfaceCreated(CameraPreview preview);
	}
}
