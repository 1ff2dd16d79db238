/*
 * Encodes H.264 from an input Surface with a hardware MediaCodec and hands header and frame data
 * to a listener. A static block takes the platform's default AVC encoder name unless
 * isDisabledCodec rejects it. After Init creates the codec and its input surface, frames are drawn
 * to the surface from getInputSurface, and drainEncoder is called with each frame's timestamps.
 * drainEncoder pulls the ready output and maps each frame's encoder timestamp back to the caller's
 * millisecond pts through a 100-slot table; the decode timestamp comes from a FIFO of those pts. A
 * throw while draining tears the codec down, and the next drainEncoder call runs Init again.
 */
package com.zalsaza.live.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.zalsaza.live.utils.YCLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class H264SurfaceEncoder {
	
	MediaCodec mEncoder;
	MediaFormat mediaFormat;
	MediaCodec.BufferInfo mBufferInfo;
	int mWidth;
	int mHeight;
	int mFps;
	int mBps;
	boolean mInitialized = false;
	private Surface mInputSurface = null;
	final int mPtsMapLength = 100;
	/**
	 * Pairs of (encoder timestamp in microseconds, caller pts in milliseconds); -1 marks a free
	 * slot.
	 */
	long[][] mPtsMap = new long[mPtsMapLength][2];
	/**
	 * Caller pts in arrival order; each drained frame takes the oldest entry for its decode
	 * timestamp.
	 */
	Queue<Long> mPtsQueue;
	PureHardEncodeWay.OnHardEncodeWaySyncListener mListener;
	/**
	 * Profile and level chosen by Init; they stay 0 when no profile qualifies or the lookup
	 * throws.
	 */
	int mLevel;
	int mProfile;
	
	/**
	 * Encoder name shared by all instances; null when no usable encoder exists.
	 */
	static String mCodecName = null;
	static int mColorFormat = 0;
	static AtomicBoolean mSecondTsWriten = new AtomicBoolean(false);
	public static String crashTsFirst = "mEncoderoderCrashTsFirst";
	public static String crashTsSecond = "mEncoderoderCrashTsSecond";
	static int[] supportedColorFormats = { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar };
	
    private static final String[] supportedH264HwCodecPrefixes =
    {
          "OMX.IMG.", "OMX.Exynos.AVC.Encoder", "OMX.qcom."
    };
    
    private static final String[] unSupportedH264HwCodecPrefixes =
    {
    };
	
	/**
	 * Creates the platform's default AVC encoder only to read its name, then releases it at once.
	 * Any failure, or a name that isDisabledCodec rejects, leaves the name null.
	 */
	static
	{
		MediaCodec encoder = null;
        try
        {
		    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		    if (encoder != null) {
		        mCodecName = encoder.getName();
		        encoder.release();
		        encoder = null;
		
		        if (isDisabledCodec(mCodecName)) {
		            mCodecName = null;
		        }
		    }
        }catch (Throwable t)
        {
            if (encoder != null)
            {
                encoder.release();
                encoder = null;
            }
            mCodecName = null;

            YCLog.error("H264SurfaceEncoder", "find hard encoder fail, reason:" + t);
        }
	}

    public static enum BitrateControllMethod{
        UNKNOWN,
        ADJUST_TIMESTAMP,
        ADJUST_FRAMERATE
    }

	/**
	 * Returns UNKNOWN without a codec, ADJUST_TIMESTAMP for names starting with the prefix tested
	 * below (case-insensitive), and ADJUST_FRAMERATE for every other codec.
	 */
	public BitrateControllMethod getBitrateControllMethod()
    {
        BitrateControllMethod method = BitrateControllMethod.UNKNOWN;

        if (null != mCodecName)
        {
            if (mCodecName.toLowerCase().startsWith("OMX.qcom.".toLowerCase()))
            {
                method = BitrateControllMethod.ADJUST_TIMESTAMP;
            }
            else
            {
                method = BitrateControllMethod.ADJUST_FRAMERATE;
            }
        }

        return method;
    }
	
	/**
	 * Requires Jelly Bean MR2 or later, the level createInputSurface needs, plus a codec name.
	 */
	public static boolean IsAvailable()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return false;
		
		return null != mCodecName;
	}
	
    
    /**
     * Replaces the name chosen by the static block with the codec-list search result, with the
     * non-whitelisted fallback allowed.
     */
    public static boolean upDateCodecIgnoreCodecWhiteList()
    {
    	mCodecName = findCodecNameAndSetColorFormat(MediaFormat.MIMETYPE_VIDEO_AVC, true);
    	return null != mCodecName;
    }
    
    public static String getCodecName()
    {
        return mCodecName;
    }
    
	/**
	 * Returns the first color format the codec reports for H.264 that is also in
	 * supportedColorFormats, or 0 when none matches.
	 */
	static int getSupportedColorFormat(MediaCodecInfo info)
	{
		
		MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		for(int colorFromat : capabilities.colorFormats)
		{
			for (int i = 0; i < supportedColorFormats.length; ++i)
			{
				if (supportedColorFormats[i] == colorFromat)
				{
					return colorFromat;
				}
			}
		}
		
		return 0;
	}
	
	public Surface getInputSurface()
	{
		return mInputSurface;
	}
	
    private void resetPtsMap()
    {
    	for(int i=0; i<mPtsMapLength; i++)
    	{
    		mPtsMap[i][0] = -1;
    		mPtsMap[i][1] = -1;
    	}
    }
    
    /**
     * Stores the pair in the first free slot. When all 100 slots are taken the pair is not stored,
     * and that frame's lookup falls back to converting its own timestamp.
     */
    private void setPtsPair(long encodePts, long realPts)
    {
    	for(int i=0; i<mPtsMapLength; i++)
    	{
    		if(mPtsMap[i][0] == -1 )
    		{
    			mPtsMap[i][0] = encodePts;
    			mPtsMap[i][1] = realPts;
    			break;
    		}
    	}
    }
    
   /**
    * Frees the matching slot and returns its caller pts. With no match it returns the timestamp
    * converted from microseconds to milliseconds, so 5000000 gives 5000. If the table also has no
    * free slot, every entry is cleared so later frames can be recorded.
    */
   private long getAndRemoveEncodePts(long encodePts)
    {
    	int emptySlots = 0;
    	long resPts;
    	for(int i=0; i<mPtsMapLength; i++)
    	{
    		if(mPtsMap[i][0] == encodePts)
    		{
    			resPts = mPtsMap[i][1];
    			mPtsMap[i][0] = -1;
    			mPtsMap[i][1] = -1;
    			return resPts;
    		}
    		
    		if(mPtsMap[i][0] == -1)
    		{
    			emptySlots ++;
    		}
    	}
    	
    	if(emptySlots == 0)
    	{
    		YCLog.error(this, "pts doesn't map with empty slots, reset pts");
    		resetPtsMap();
    	}
    	YCLog.error(this, "pts not found " + (encodePts/1000));

        return encodePts/1000;
    }
	
	/**
	 * Releases any previous codec first, then creates, configures and starts a new one with
	 * surface input. Returns 0 only after start succeeds and mInitialized is set; any exception is
	 * logged and yields -1. bps is in kilobits, multiplied by 1024.
	 */
	public int Init(int width,int height, int fps, int bps, PureHardEncodeWay.OnHardEncodeWaySyncListener listener) {
		synchronized(this)
		{
			try {
				if (!IsAvailable())
				{
					YCLog.error("H264SurfaceEncoder", "h264 hardware encoder is not available");
					return -1;
				}
				DeInit();
				YCLog.info("H264SurfaceEncoder", "Init.");
				
				mWidth = width;
				mHeight = height;
				mFps = fps;
				mBps = bps * 1024;
				mEncoder = MediaCodec.createByCodecName(mCodecName);
			    mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
			    YCLog.info("H264SurfaceEncoder", "H264SurfaceEncoder::Init: create media format successfully");

				try {
					// Caught on its own so that a failed profile lookup leaves the codec's
					// defaults in place instead of failing Init.
					MediaCodecInfo.CodecProfileLevel[] pr = mEncoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC ).profileLevels;
					mLevel = 0;
					mProfile = 0;

					for (MediaCodecInfo.CodecProfileLevel aPr : pr) {
						// Find the highest profile up to High 4:4:4 and its highest level.
						if (aPr.profile <= MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444) {
							if( mProfile < aPr.profile ) {
								mProfile = aPr.profile;
								mLevel = aPr.level;
							}
							else if (mProfile == aPr.profile)
							{
								if( mLevel < aPr.level ) {
									mProfile = aPr.profile;
									mLevel = aPr.level;
								}
							}
						}
					}

					// Set only when some profile qualified. The level is capped at 4.2, so High at
					// level 5.1 is sent as High at level 4.2.
					if( mProfile > 0 ){
						mLevel = (mLevel > MediaCodecInfo.CodecProfileLevel.AVCLevel42) ? MediaCodecInfo.CodecProfileLevel.AVCLevel42 : mLevel;

						mediaFormat.setInteger(MediaFormat.KEY_PROFILE, mProfile);
						mediaFormat.setInteger(MediaFormat.KEY_LEVEL, mLevel);
					}
				}catch(Throwable t){
					YCLog.error(this, "getCodecInfo error " + t.getMessage());
				}

			    // Surface color format makes the codec take frames from the input surface rather
			    // than from byte buffers.
			    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBps);
                mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
			    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
			    mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);  
			    mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			    // MediaCodec needs the input surface to be created after configure and before
			    // start.
			    mInputSurface = mEncoder.createInputSurface();
			    mBufferInfo = new MediaCodec.BufferInfo();
			    mEncoder.start();

			    mInitialized = true;
			    
			    mListener = listener;
			    resetPtsMap();
			    mPtsQueue = new LinkedList<Long>();
                YCLog.info("H264SurfaceEncoder", "codec=" + mCodecName + " start success, level = " + mLevel + ", profile = " + mProfile);

			}
			catch(Exception e)
			{
				YCLog.error(this, e.getMessage());
			}
			
			if (!mInitialized)
				return -1;
			
			return 0;
		}	    
	}
	
	/**
	 * Stops the codec if there is one, then in the finally block always releases it and the input
	 * surface, even when stop throws. Clearing mInitialized makes the next drainEncoder call
	 * re-run Init.
	 */
	public void DeInit()
	{
		synchronized(this)
		{
			try
            {
				if (mEncoder != null)
                {
				    mInitialized = false;
                    mEncoder.stop();
                }
			}
			catch(Throwable e)
			{
                YCLog.error(this, e.getMessage());
			}finally
            {
                if (mEncoder != null)
                {
                    mEncoder.release();
                }
                if (mInputSurface != null)
                {
                    mInputSurface.release();
                    mInputSurface = null;
                }

                mEncoder = null;
            }
		}	
	}
	
	/**
	 * On end of stream it only signals the codec. Otherwise it records the frame's pts in the
	 * queue and in the table, keyed by realNanoPts / 1000 (microseconds). It then drains each
	 * output buffer that becomes ready within 10 ms per poll. Any throw releases the codec through
	 * DeInit.
	 */
	public void drainEncoder(boolean endOfStream, long miliPts, long realNanoPts)
	{
		try
        {
			if(!mInitialized)
			{
				// re-create the encoder after it was torn down; mBps already holds bits per second
				Init(mWidth, mHeight, mFps, mBps / 1024, mListener);
			}
			int TIMEOUT_USEC = 10000;
			
			if (endOfStream) {
				mEncoder.signalEndOfInputStream();
		    }else{
		    	mPtsQueue.offer(miliPts);
		    	setPtsPair(realNanoPts/1000, miliPts);
		        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
		        while (true)
		        {
		            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
		            // endOfStream is always false on this path, so a timeout always ends the
		            // drain.
		            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
		            {
		                if (!endOfStream) {
		                    break;      // out of while
		                }
		            }
		            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
		            {
		                // Indices refer to the current array, so it is fetched again after the
		                // codec reports a change.
		                encoderOutputBuffers = mEncoder.getOutputBuffers();
		            }
		            else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
		            {

		            }
		            else if (encoderStatus >= 0)
		            {
		                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
		                if (encodedData == null) {
		                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
		                }

		                encodedData.position(mBufferInfo.offset);
		                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

		                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					mListener.OnEncodedHeaderAvailable(encodedData,
						mBufferInfo.offset,
						mBufferInfo.size);
					// codec config is passed on as header only, not as frame data
					mBufferInfo.size = 0;
				}

		                if (mBufferInfo.size != 0) {
		                	// dts is the oldest queued pts minus 150, so pts 1000 gives dts 850.
		                	// On an empty queue poll returns null, unboxing it throws, and the
		                	// catch below runs DeInit.
		                	long dts = mPtsQueue.poll() - 150;
		                	// pts comes from the table lookup, in the caller's millisecond units.
		                	long pts = getAndRemoveEncodePts(mBufferInfo.presentationTimeUs);
					mListener.OnEncodedDataAvailable(encodedData,
						mBufferInfo.offset,
						mBufferInfo.size,
						dts,
						pts);
				}

		                // The buffer returns to the codec right after the callbacks, so the
		                // listener has to copy any bytes it keeps.
		                mEncoder.releaseOutputBuffer(encoderStatus, false);

		                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		                    break;      // out of while
		                }
		            }
		        }
		    }
		}
		catch(Throwable e)
		{
			DeInit();
			YCLog.error(this, e.getMessage());
		}
	}
	
	/**
	 * Collects, from the last codec index to the first, the encoders that accept the MIME type and
	 * pass isDisabledCodec. Returns the first whose name has a whitelist prefix. When none does
	 * and the whitelist is ignored, returns the last collected codec, which is the lowest-index
	 * qualifying one. Success sets semi-planar color format.
	 */
	private static String findCodecNameAndSetColorFormat(String mime, boolean isIgnoreCodecWhiteList) {
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	      return null;
	    }

	    List<MediaCodecInfo> codecs = new ArrayList<MediaCodecInfo>();
	    final int numCodecs = MediaCodecList.getCodecCount();

	    for (int i = numCodecs - 1; i >= 0; i--)
        {
	      MediaCodecInfo mInfo = MediaCodecList.getCodecInfoAt(i);
	      if (!mInfo.isEncoder())
          {
	        continue;
	      }
	      if (!isSupportMime(mInfo, mime))
          {
	    	  continue;
          }
	      
	      if (isDisabledCodec(mInfo.getName())) {
	    	  continue;
          }
	      codecs.add(mInfo);
	    }
	    
	    for (MediaCodecInfo cinfo : codecs)
        {
	    	int i = 0;
			 while (i < unSupportedH264HwCodecPrefixes.length) {
			      if (cinfo.getName().startsWith(unSupportedH264HwCodecPrefixes[i])) {
			        break;
			      }
			      i++;
			 }
			 if (i < unSupportedH264HwCodecPrefixes.length)
			 {
				 continue;
			 }
			 
			 i = 0;
		     while (i < supportedH264HwCodecPrefixes.length) {
			       if (cinfo.getName().startsWith(supportedH264HwCodecPrefixes[i])) 
			       {
			    	   mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
			    	   return cinfo.getName();
			       }
			        ++i;
		     }
	      
	    }
	    
	    if (!isIgnoreCodecWhiteList){
	    	return null;
	    }

	    if (codecs.size() == 0) {
	      return null;
	    }

	    MediaCodecInfo cinfo = codecs.get(codecs.size() - 1);
	    mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	    return cinfo.getName();
	  }
	
	  /**
	   * Rejects the listed prefixes, names ending in .sw.dec, and any name not starting with OMX.
	   */
	  private static boolean isDisabledCodec(String name)
      {
	      if (name.startsWith("OMX.google.")) {
	          return true;
	        }

	        if (name.startsWith("OMX.PV.")) {
	          return true;
	        }

	        if (name.startsWith("OMX.ittiam")) {
	          return true;
	        }
	        
	        if (name.endsWith(".sw.dec")) {
	        	return true;
	        }
	        
	        if (!name.startsWith("OMX.")) {
	        	return true;
	        }
	          
	        return false;

	  }
	
	  /**
	   * Case-insensitive comparison of the MIME type with each type the codec lists.
	   */
	  private static boolean isSupportMime(MediaCodecInfo mInfo, String mime)
      {
		  String[] types = mInfo.getSupportedTypes();
	      for (int j = 0; j < types.length; ++j) {
	        if (mime.equalsIgnoreCase(types[j]))
            {
	          return true;
	        }
	      }
	      
	      return false;
	  }
}
