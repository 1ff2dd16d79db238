/*
 * Declares a hardware video decoder that takes ids and a notify callback and receives codec
 * config, timestamped frame data and stream end. It also reports whether it needs reconfiguring
 * and can return a screenshot.
 */
package com.zalsaza.live.video.harddecode;

import android.graphics.Bitmap;

import com.zalsaza.live.video.PlayNotify;

/**
 * Extends VideoSurfaceListener, so implementers also handle its surface callbacks.
 */
public interface HardDecodeWay extends VideoSurfaceListener {

	// 设置id
	void SetVideoIds(long createid, long roomid);

	// 关闭硬件解码器
	void Quit();
		
	// 设置回调函数，获取错误状态
	void SetPlayNotify(PlayNotify notify);
	
	// 判断是否需要重新配置解码器
	boolean IsDecoderNeedReconfig();
	
	// 收到视频配置数据
	void OnVideoConfig(byte[] csd0, int width, int height, String mime);
	
	// 收到视频数据
	void OnVideoDataArrived(final byte[] data, long timestamp);
	
	// 收到流结束
	void OnStreamEnd();
	
	// 获取截图
	Bitmap GetScreenShot(); 
}
