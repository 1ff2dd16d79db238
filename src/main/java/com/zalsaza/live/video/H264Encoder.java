/*
 * Wraps a hardware H.264 MediaCodec encoder that takes raw frames in byte buffers. At class load,
 * a static block searches the codec list for an encoder whose name matches an allowed prefix. It
 * stores that name and a color format in static fields that every instance shares. An instance is
 * driven in this order: Init; then, for each frame, DequeueInputBuffer, fill inputTmp,
 * PushAndEncodeFrame, read outputTmp, outSize and outPts, and ReleaseOutputBuffer with the
 * returned index; finally DeInit. The first output buffer of a session is kept in spsPpsBuffer as
 * the stream header and is not returned.
 */
package com.zalsaza.live.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.zalsaza.live.utils.YCLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class H264Encoder {
	
	MediaCodec h264enc;
	MediaFormat mediaFormat;
	/**
	 * Byte length of the header held in spsPpsBuffer, or 0 while none has been accepted.
	 */
	public int headerLen = 0;
	/**
	 * Copy of the first output buffer, kept only when it begins with a 00 00 00 01 start code.
	 * While it is null, PushAndEncodeFrame treats the next output as the header.
	 */
	public ByteBuffer spsPpsBuffer;
	/**
	 * Fetched from the codec on every DequeueInputBuffer and again when the codec reports that its
	 * buffers changed; the indices the codec returns point into these arrays.
	 */
	public ByteBuffer []inputs,outputs;
	/**
	 * inputTmp is the cleared input buffer the caller fills after DequeueInputBuffer; outputTmp is
	 * the encoded buffer whose index PushAndEncodeFrame returned.
	 */
	public ByteBuffer inputTmp, outputTmp;
	public int outSize;
	public long outPts;
	int mWidth;
	int mHeight;
	int mFps;
	int mBps;
	
	static String mCodecName = null;
	/**
	 * Set to YUV420 semi-planar whenever the search finds a codec; stays 0 otherwise.
	 */
	static int mColorFormat = 0;
	static int[] supportedColorFormats = { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar };
	
    /**
     * Name prefixes that qualify an encoder in the whitelist search.
     */
    private static final String[] supportedH264HwCodecPrefixes =
    {
          "OMX.IMG.", "OMX.Exynos.AVC.Encoder"
    };
    
    /**
     * Name prefixes that exclude an encoder before the whitelist check; with the array empty, no
     * encoder is excluded.
     */
    private static final String[] unSupportedH264HwCodecPrefixes =
    {
    };
	
	static
	{
		mCodecName = findCodecNameAndSetColorFormat(MediaFormat.MIMETYPE_VIDEO_AVC, false);
	}
	
	/**
	 * Needs Jelly Bean or later and a name from the search. The search itself returns null below
	 * Jelly Bean MR1, so this is false on Jelly Bean proper as well.
	 */
	public static boolean IsAvailable()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return false;
		
		if (null == mCodecName)
		{
			YCLog.error("H264Encoder", "can't find h264 encoder");
			return false;
		}
		
		return true;
	}
    
    /**
     * Repeats the search with the fallback to any acceptable encoder allowed, and overwrites the
     * name and color format that later Init calls use.
     */
    public static boolean upDateCodecIgnoreCodecWhiteList()
    {
    	mCodecName = findCodecNameAndSetColorFormat(MediaFormat.MIMETYPE_VIDEO_AVC, true);
    	return null != mCodecName;
    }
	/**
	 * Returns the first color format the codec reports for H.264 that also appears in
	 * supportedColorFormats, scanning in the codec's own order, or 0 when none matches.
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
	
	/**
	 * Returns 0 once the codec has started. Returns -1 when no encoder is available or any step
	 * throws, in which case a partly created codec is released.
	 */
	public int Init(int width,int height, int fps, int bps) {
		synchronized(this)
		{
			try {
				if (!IsAvailable())
				{
					YCLog.error("H264Encoder", "h264 hardware encoder is not available");
					return -1;
				}
				
				YCLog.info("H264Encoder", "Init.");
				
				mWidth = width;
				mHeight = height;
				mFps = fps;
				// bps is in kilobits: 800 gives 800 * 1024 = 819200 bits per second.
				mBps = bps * 1024;
				
				h264enc = MediaCodec.createByCodecName(mCodecName);
			    mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
			    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBps);
			    int nMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
			    // Constant bitrate is the default; a codec whose name starts with the prefix
			    // tested here, compared case-insensitively, gets constant-quality mode instead.
			    if (mCodecName.toLowerCase().startsWith("OMX.qcom.".toLowerCase()))
			    {
			        nMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
			    }
			    mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, nMode);
			    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);  
			    	
			    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);  
			    mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);  
			    h264enc.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);  
			    h264enc.start();
			    // Clearing the header makes the first output of this session be captured as the
			    // new header.
			    spsPpsBuffer = null;
			    
			    YCLog.info("H264Encoder", "codec=" + mCodecName + " start success.");
			    return 0;
			}
			catch(Exception e)
			{
				YCLog.error(this, e);
				if (h264enc != null) {
					h264enc.release();
					h264enc = null;
				}
				return -1;
			}
		}	    
	}
	
	public void DeInit()
	{
		synchronized(this)
		{
			try {
				h264enc.stop();
				h264enc.release();
			}
			catch(Exception e)
			{
				YCLog.error(this, e);
			}	
		}	
	}
	
	/**
	 * Waits up to 200000 microseconds (200 ms) for a free input buffer. A non-negative result is
	 * the index for PushAndEncodeFrame, with inputTmp cleared and ready to fill; a negative result
	 * means no buffer was free.
	 */
	public int DequeueInputBuffer()
	{
		synchronized(this)
		{
			inputs = h264enc.getInputBuffers();
			outputs = h264enc.getOutputBuffers();
			
			int inputBufferIndex = h264enc.dequeueInputBuffer(200000);
			if(inputBufferIndex >= 0)
			{           
				inputTmp = inputs[inputBufferIndex];
				inputTmp.clear();
			}
			return inputBufferIndex;
		}
	}
	
	/**
	 * Queues the filled input, then polls output without waiting. Returns an output index that the
	 * caller must hand back through ReleaseOutputBuffer, or -1 when no frame is ready or a call
	 * throws.
	 */
	public int PushAndEncodeFrame(int inputBufferIndex, int inputLen, long pts)
	{
		synchronized(this)
		{
			try {
				h264enc.queueInputBuffer(inputBufferIndex,0, inputLen,pts, 0); 
							
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				
				int ret = 0;
				
				// Loops so that a buffers-changed notice or a consumed header buffer leads
				// straight to another poll.
				while(ret >= 0)
				{
					ret = h264enc.dequeueOutputBuffer(bufferInfo,0);
					if(ret < 0)
					{
						if(ret ==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
						{
							inputs = h264enc.getInputBuffers();
				   			outputs = h264enc.getOutputBuffers();
				   			ret = 0;
				   			continue;
						}
						// Any other negative code, such as try-again-later or a format change,
						// ends the call with -1.
						return -1;
					}
					
					// With the header already held, the buffer goes to the caller unreleased,
					// together with its size and timestamp.
					if(spsPpsBuffer != null)
					{
						outputTmp = outputs[ret];
						outSize = bufferInfo.size;
						outPts = bufferInfo.presentationTimeUs;
						return ret;
					}
					else
					{
						// The first output is copied out regardless of its flags, into a direct
						// buffer 8 bytes larger than the data.
						byte[] header = new byte[bufferInfo.size];
						outputs[ret].get(header);				
						spsPpsBuffer = ByteBuffer.allocateDirect(bufferInfo.size + 8);
						spsPpsBuffer.put( header );
						
						spsPpsBuffer.position(0);
						byte hdtmp[] = new byte[4];
						spsPpsBuffer.get(hdtmp);
						ByteBuffer tmpBuf = ByteBuffer.wrap(hdtmp);
						// Reads the first 4 bytes big-endian. Only the value 1 (a 00 00 00 01
						// start code) keeps the copy, with its position reset to 0. Any other
						// value drops it, so the next output is tried as the header.
						int headerMark = tmpBuf.getInt();
						if (headerMark == 0x00000001){
							spsPpsBuffer.position(0);
							headerLen = bufferInfo.size;
						}else{
							spsPpsBuffer = null;
							headerLen = 0;
						}
							
						// The header buffer is used up here, so the loop polls again for a frame.
						h264enc.releaseOutputBuffer(ret, false);
					}
				}
			}
			catch(Exception e)
			{
				YCLog.error(this, e);
			}
			return -1;
		}
		
	}
	
	public void ReleaseOutputBuffer(int buffIndex)
	{
		synchronized(this)
		{
			h264enc.releaseOutputBuffer(buffIndex, false);  
		}
	}
	
	/**
	 * Walks the codec list from the last index to the first, collecting encoders that accept the
	 * MIME type and pass isDisabledCodec. Returns the first collected name that matches a
	 * whitelist prefix. If none matches and the whitelist is ignored, it returns the last
	 * collected codec, which is the lowest-index one: qualifying indices 1 and 4 are collected as
	 * [4, 1], so 1 is picked.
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
	   * Rejects the listed prefixes, names ending in .sw.dec, and any name not starting with OMX.;
	   * for example, a name starting with c2. is rejected.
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
