package com.zalsaza.live.video;

import android.util.Log;

import com.zalsaza.live.utils.YCLog;

import java.nio.ByteBuffer;

/**
 * Class for ZalsaZa render frame buffer.
 * 提供Frame数据的ByteBuffer，可以用作OpenGL utexture
 */

public class RenderFrameBuffer {
    public final static int FORMAT_RGB          = 0;
    public final static int FORMAT_NV12         = 1;
    public final static int FORMAT_I420         = 2;
    public final static int FORMAT_RGB565       = 3;
    public final static int FORMAT_UNKNOWN      = 4;

    private long mContext = -1L;
    private ByteBuffer mFrameBuffer = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mPixWidth = 0;
    private int mFrameFormat = FORMAT_UNKNOWN;
    private int mWidthY = 0;
    private int mHeightY = 0;
    private int mWidthUV = 0;
    private int mHeightUV = 0;
    private int mOffsetY = 0;
    private int mOffsetU = 0;
    private int mOffsetV = 0;

    /**
     * Constructor
     * @param GPUFormatConvert whether you want GPU convert video YUV format to RGB in OpenGL Thread
     */
    public RenderFrameBuffer(boolean GPUFormatConvert){
        // Without GPU conversion the frame is reported as RGB565 from the start. Otherwise it
        // stays FORMAT_UNKNOWN until setYUVBufferInfo sets a format.
        if(GPUFormatConvert == false){
            mFrameFormat = FORMAT_RGB565;
        }
        // This native handle goes to every native call below. release() sets it to 0, so any later
        // call passes 0 to native code.
        mContext = createRenderFrameBufferContext(GPUFormatConvert);
    }

    /**
     * link RenderFrameBuffer Model to a video stream to let it can render the stream video image
     * @param userGroupId - user group id
     * @param streamId - stream id
     * @return link success
     */
    public boolean linkToStream(long userGroupId, long streamId){
        // Native code returns 0 for success; any other value means failure.
        int res = linkToVideoStream(mContext, userGroupId, streamId);
        if(res == 0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * unlink RenderFrameBuffer Model from a video stream
     * @param userGroupId - user group id
     * @param streamId - stream id
     * @return unlink success
     */
    public boolean unLinkFromStream(long userGroupId, long streamId){
        int res = unLinkFromVideoStream(mContext, userGroupId, streamId);
        if(res == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * render one frame buffer to this model from stream media, if has no frame can render then you will get the empty ByteBuffer
     * @return false: just return the empty ByteBuffer
     */
    public boolean render(){
        return renderFrame(mContext);
    }

    public ByteBuffer getFrame(){
        return mFrameBuffer;
    }

    /**
     * Get Frame width
     * @return int the frame width
     */
    public int getWidth(){
        return mWidth;
    }

    /**
     * Get Frame height
     * @return int the frame height
     */
    public int getHeight(){
        return mHeight;
    }

    /**
     * Get frame pix width
     * @return int the frame pix width
     */
    public int getPixWidth(){
        return mPixWidth;
    }
    /**
     * Get Frame format
     * FORMAT_NV12/FORMAT_I420/FORMAT_RGB/FORMAT_RGB565/FORMAT_UNKNOWN
     * @return int frame format
     */
    public int getFrameFormat(){
        return mFrameFormat;
    }

    public int getWidthY(){
        return mWidthY;
    }
    public int getHeightY(){
        return mHeightY;
    }
    public int getWidthUV(){
        return mWidthUV;
    }
    public int getHeightUV(){
        return mHeightUV;
    }

    public int getOffsetY(){
        return mOffsetY;
    }
    public int getOffsetU(){
        return mOffsetU;
    }
    public int getOffsetV(){
        return mOffsetV;
    }

    public ByteBuffer createByteBufferIfNeed(int width, int height, int bits, int pixWidth){
        // The buffer is reused only when both width and height match. A change in bits or pixWidth
        // alone keeps the old buffer and the old mPixWidth.
        if(mWidth == width && mHeight == height && mFrameBuffer != null){
            return mFrameBuffer;
        }
        mWidth = width;
        mHeight = height;
        mPixWidth = pixWidth;
        Log.d("createByteBufferIfNeed", "width " + width + " height " + height + " pixwidth " + pixWidth);
        try{
            // 32 bits at 640x480 gives 4 * 640 * 480 = 1,228,800 bytes, and 12-bit YUV 1.5 bytes
            // per pixel. On failure the error is logged and null is returned, so no buffer of the
            // old size is handed out for the new one.
            mFrameBuffer = ByteBuffer.allocateDirect(bits * width * height / 8);
        }catch (Throwable t){
            YCLog.error(this, t.getMessage());
            mFrameBuffer = null;
        }
        return mFrameBuffer;
    }

    /**
     * The plane layout is stored as given. Nothing here checks it against the size of the
     * allocated buffer.
     */
    public void setYUVBufferInfo(int format, int widthY, int heightY, int widthUV, int heightUV, int offsetY, int offsetU, int offsetV){
        mFrameFormat = format;
        mWidthY = widthY;
        mHeightY = heightY;
        mWidthUV = widthUV;
        mHeightUV = heightUV;
        mOffsetY = offsetY;
        mOffsetU = offsetU;
        mOffsetV = offsetV;
    }

    public void release(){
        release(mContext);
        mFrameBuffer = null;
        mContext = 0;
    }

    public long getContext(){
        return mContext;
    }

    private native long createRenderFrameBufferContext(boolean GPUFormatConvert);
    private native int linkToVideoStream(long context, long userGroupId, long streamId);
    private native int unLinkFromVideoStream(long context, long userGroupId, long streamId);
    private native boolean renderFrame(long context);
    private native void release(long context);

    static {
        // Both libraries load once, when the class is first used, and mediacodec loads first.
        System.loadLibrary("mediacodec");
        System.loadLibrary("ZalsaZaLive");
    }
}
