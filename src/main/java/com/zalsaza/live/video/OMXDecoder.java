/*
 * Forwards H.264 decoder calls to a single static IOMXDecoderAgent set through setAgent. Without
 * an agent, isAvailable reports false and each forwarding method logs an error and returns early,
 * decodeVideo with -1.
 */
package com.zalsaza.live.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

import com.zalsaza.live.utils.YCLog;

public class OMXDecoder {
	private static final String TAG = "OMXDecoder";
	private static IOMXDecoderAgent sAgent = null;
	public static boolean isAvailable()
	{
		if(null == sAgent){
			return false;
		}
		return sAgent.isAvailable(); 
	}
	
	public static void setAgent(IOMXDecoderAgent agent)
	{
		sAgent = agent;
	}
	
    @TargetApi(16)
	private void openVideoDec(int nVideoAdapter ,int  width, int height, int lenSpsPps)
	{
    	if(null == sAgent){
    		YCLog.error(TAG, "sAgent not set yet");
    		return;
    	}
    	sAgent.openVideoDec( nVideoAdapter, width, height , lenSpsPps);
	}
    
    /**
     * Only the data, the length and the timestamp reach the agent; the last three arguments are
     * not passed on.
     */
    @SuppressLint("NewApi")
	private int decodeVideo(byte[] dataTodecode, int len, long nTimeStamp, long pSys, long pFmtOut, long pRawPic)
    {
    	if(null == sAgent){
    		YCLog.error(TAG, "sAgent not set yet");
    		return -1;
    	}
    	return sAgent.decodeVideo(dataTodecode, len, nTimeStamp);
    }
    
    @TargetApi(16)
	private void setExtraHeader(byte[] sps_pps_header_data, int len)
	{
    	if(null == sAgent){
    		YCLog.error(TAG, "sAgent not set yet");
    		return;
    	}
    	sAgent.setExtraHeader(sps_pps_header_data, len);
    }

    @TargetApi(16)
	private void close()
	{
    	if(null == sAgent){
    		YCLog.error(TAG, "sAgent not set yet");
    		return;
    	}
    	sAgent.close();
    }
    
	/**
	 * Operations a decoder agent supplies; each method above calls the matching one on the static
	 * agent.
	 */
	public interface IOMXDecoderAgent
	{
		public boolean isAvailable();
		public void openVideoDec(int nVideoAdapter ,int  width, int height, int lenSpsPps);
		public int decodeVideo(byte[] dataTodecode, int len, long nTimeStamp);
		public void setExtraHeader(byte[] sps_pps_header_data, int len);
		public void close();
	}
}
