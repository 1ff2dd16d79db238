/*
 * Integer codec and mode constants, in separate groups for encoder settings, file quality levels
 * and native codec ids, plus one timestamp base; the class has no state or methods.
 */
package com.zalsaza.live;

/**
 * 音频编码器参数
 * 
 * 说明：
 * 
 * <ul>
 * <li>音频格式参数</li>
 * <li>SPEEX 音频格式</li>
 * <li>AAC 音频格式</li>
 * <li>AMRNB 音频格式</li>
 * </ul>
 * 
 */

public class AudioProfile {
    
    /**
     * 音频编码参数：无编码方式
     */
    public static final int CODEC_NONE = -1;
    
    /**
     * Values repeat across groups (0, 1, 2 and 3 each appear more than once), so an int identifies
     * a codec only together with the group it came from.
     */
    public static final int AACPLUS = 1;
    
    public static final int AMRWB = 3;
    
    public static final int SPEEX_MODE_8 = 0;
    public static final int SPEEX_MODE_4 = 21;
    public static final int SPEEX_MODE_2 = 23;
    
    public static final int SILK_VOICE_HIGHER = 2;
    public static final int SILK_VOICE_HIGHER_QUALITY1 = 22;
    
    /**
     * 编码参数：h264视频编码
     */
    public static final int H264 = 99;
    
    public final static int FILE_VOICE_HIGH = 3;
    public final static int FILE_SPEEX_MID = 0;
    public final static int FILE_SPEEX_LOW = 2;
    
    
    public static final int NATIVE_CODEC_SPEEX = 0;
    public static final int NATIVE_CODEC_EAAC = 1;
    public static final int NATIVE_CODEC_AMRNB = 2;
    public static final int NATIVE_CODEC_AMRWB = 3;
    public static final int NATIVE_CODEC_SILK = 4;
    public static final int NATIVE_CODEC_H264 = 5;
    /**
     * Native ids run 0 to 5 and then jump to 8 for PCM; 6 and 7 are not defined.
     */
    public static final int NATIVE_CODEC_PCM = 8;
    
    /**
     * 时间戳起始点（毫秒）
     */
    public static final long TIMETAGSTARTPOINT = 1308000000000L;
}
