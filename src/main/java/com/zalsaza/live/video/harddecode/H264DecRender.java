/*
 * Holds one MediaCodec decoder whose output goes to the view's Surface. The codec is built from
 * the stored config (csd-0, size, mime) when a config or a new surface arrives, or on the next
 * data when none exists. Each incoming access unit is queued, and every ready output is then
 * drained and rendered. All methods that touch the codec are synchronized, so config, surface and
 * codec change together. An IllegalStateException while decoding drops the codec, and the next
 * data rebuilds it.
 */
package com.zalsaza.live.video.harddecode;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.PlayNotify;
import com.zalsaza.live.video.YCSpVideoView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes one H.264 stream with MediaCodec straight onto the linked view's Surface. The engine
 * feeds it with OnVideoConfig and OnVideoDataArrived.
 */
public class H264DecRender implements HardDecodeWay {
    /**
     * Waits up to 10 ms for a free input buffer; if none frees up, the frame is dropped.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec mCodec = null;
    private Surface mSurface = null;
    private View mView = null;
    private PlayNotify mPlayNotify = null;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Passed to the codec as csd-0. Until a config with a positive size has arrived,
     * configureCodec refuses to start a codec.
     */
    private byte[] mConfig = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private String mMime = MediaFormat.MIMETYPE_VIDEO_AVC;
    private long mStreamId = 0;

    public static boolean IsAvailable() {
        // Only checks that some non-encoder lists H.264; it does not check the mime a later config
        // may carry.
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized void SetVideoIds(long userGroupId, long streamId) {
        mStreamId = streamId;
    }

    @Override
    public synchronized void Quit() {
        releaseCodec();
        mSurface = null;
        mView = null;
    }

    @Override
    public synchronized void SetPlayNotify(PlayNotify notify) {
        mPlayNotify = notify;
    }

    @Override
    public synchronized boolean IsDecoderNeedReconfig() {
        // True before the first config and after a release or failure, which tells the caller the
        // config must come again.
        return mCodec == null;
    }

    @Override
    public synchronized void OnVideoConfig(byte[] csd0, int width, int height, String mime) {
        mConfig = csd0;
        mWidth = width;
        mHeight = height;
        mMime = mime != null ? mime : MediaFormat.MIMETYPE_VIDEO_AVC;
        // The running codec is dropped because its format no longer matches; if configureCodec
        // fails, mCodec stays null.
        releaseCodec();
        configureCodec();
    }

    @Override
    public synchronized void OnVideoDataArrived(final byte[] data, long timestamp) {
        // Without a codec, one is built from the stored config; data that arrives before any
        // config is discarded.
        if (mCodec == null && !configureCodec()) {
            return;
        }
        try {
            int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                YCLog.warn(this, "no input buffer, frame dropped streamId:%d", mStreamId);
            } else {
                ByteBuffer input = mCodec.getInputBuffer(index);
                input.clear();
                input.put(data);
                // The timestamp is scaled by 1000 into MediaCodec's microseconds. Each frame is
                // drained right after it is queued, so output keeps pace with input.
                mCodec.queueInputBuffer(index, 0, data.length, timestamp * 1000, 0);
            }
            drain();
        } catch (IllegalStateException e) {
            YCLog.error(this, e);
            // A codec in a bad state is thrown away, and the next data call rebuilds it from the
            // stored config.
            releaseCodec();
        }
    }

    @Override
    public synchronized void OnStreamEnd() {
        if (mCodec == null) {
            return;
        }
        try {
            int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // An empty input with the end-of-stream flag makes the codec flush its remaining
                // frames, and drain stops on the flagged output. With no free input buffer the
                // flag is not sent, and drain returns on its first empty poll.
                mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain();
        } catch (IllegalStateException e) {
            YCLog.error(this, e);
        }
        // Released whether or not the flush worked; data arriving afterwards builds a new codec.
        releaseCodec();
    }

    @Override
    public synchronized Bitmap GetScreenShot() {
        if (mView instanceof TextureView) {
            // Only a TextureView can copy out its content; for a SurfaceView or no view the result
            // is null.
            return ((TextureView) mView).getBitmap();
        }
        return null;
    }

    /**
     * A new surface needs a new codec; a change of size or settings keeps the codec.
     */
    @Override
    public synchronized void OnSurfaceChanged(View view, Surface surface, int width, int height, int parentWidth, int parentHeight,
                                              int rotateAngle, YCSpVideoView.OrientationType orientationType, YCConstant.ScaleMode scaleMode) {
        mView = view;
        // Compared by identity: the codec is bound to its surface at configure time, so a
        // different surface needs a new codec.
        if (surface != mSurface) {
            releaseCodec();
            mSurface = surface;
            configureCodec();
        }
    }

    @Override
    public void OnSurfaceRedraw() {
        YCLog.debug(this, "OnSurfaceRedraw streamId:%d", mStreamId);
    }

    @Override
    public synchronized void OnSurfaceDestroyed(Surface surface) {
        if (surface == mSurface) {
            releaseCodec();
            mSurface = null;
        }
    }

    private boolean configureCodec() {
        // mSurface may be null here. The codec then decodes into buffers, and drain releases them
        // without rendering.
        if (mConfig == null || mWidth <= 0 || mHeight <= 0) {
            return false;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mMime, mWidth, mHeight);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(mConfig));
            mCodec = MediaCodec.createDecoderByType(mMime);
            mCodec.configure(format, mSurface, null, 0);
            mCodec.start();
            YCLog.info(this, "decoder started %dx%d streamId:%d", mWidth, mHeight, mStreamId);
            return true;
        } catch (IOException e) {
            YCLog.error(this, e);
        } catch (RuntimeException e) {
            YCLog.error(this, e);
        }
        // A half-built codec is released, so mCodec is null whenever this returns false.
        releaseCodec();
        return false;
    }

    private void drain() {
        while (true) {
            // Timeout 0 polls without blocking; the loop runs until no output is ready.
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (index < 0) {
                continue;   // output format or buffers changed
            }
            // Passing true renders the buffer to the surface as it is released.
            mCodec.releaseOutputBuffer(index, mSurface != null);
            if (mBufferInfo.size > 0 && mPlayNotify != null) {
                mPlayNotify.DrawNotify();
            }
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    private void releaseCodec() {
        if (mCodec == null) {
            return;
        }
        try {
            // stop can throw in some states, such as after a codec error; release still runs so
            // the codec's resources are freed.
            mCodec.stop();
        } catch (IllegalStateException e) {
            YCLog.error(this, e);
        }
        mCodec.release();
        mCodec = null;
    }
}
