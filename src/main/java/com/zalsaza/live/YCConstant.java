/*
 * Holds the shared constants of the media SDK: the default log location, login models, media
 * quality levels, decoder and encoder preset choices, and numeric keys for configuration items.
 * The class holds only values and has no behaviour, so code that compares or stores these numbers
 * depends on them staying unchanged.
 */
package com.zalsaza.live;

public final class YCConstant {
    public static final String DEFAULT_LOG_PATH = "/ycmedia";
    public static final String DEFAULT_LOG_NAME = "ycmedia-app.txt";

    public static final int LOGIN_MODEL_CHANNEL = 0;
    public static final int LOGIN_MODEL_LOWLATE = 1;

    /**
     * Quality levels run from 0 to 6 without gaps.
     */
    public static final int    MEDIA_QUALITY_LOW           = 0;
    public static final int    MEDIA_QUALITY_MEDIUM        = 1;
    public static final int    MEDIA_QUALITY_HIGH          = 2;
    public static final int    MEDIA_QUALITY_KNOWN         = 3;
    public static final int    MEDIA_QUALITY_CUSTOM        = 4;
    public static final int    MEDIA_QUALITY_MUSIC         = 5;
    public static final int    MEDIA_QUALITY_HDVOIP        = 6;      

    /**
     * Enum constants take ordinals in declared order, so inserting one shifts every later ordinal.
     */
    public enum ScaleMode {
        FillParent,     /*fill parent,  may be distortion*/
        AspectFit,      /*Ratio fit by width*/
        ClipToBounds
    }

    public enum WaterMarkOrigin {
        LeftTop,
        LeftBottom,
        RightTop,
        RightBottom
    }

    public static final class DecoderType {
        public static final int SOFT_DEOCDER = 0;
        public static final int ANDROID_HARD_DECODER1 = 1;
        public static final int ADNROID_HARD_DECODER2 = 2;
        public static final int IOS_HARD_DECODER = 3;
    }
    public static final class VideoEncodePreset {
        /**
         * DEFAULT is 0, and the named presets then run from ULTRAFAST at 1 to SLOW at 7 in the
         * order listed.
         */
        public static final int DEFAULT = 0;
        public static final int ULTRAFAST = 1;
        public static final int SUPERFAST = 2;
        public static final int VERYFAST = 3;
        public static final int FASTER = 4;
        public static final int FAST = 5;
        public static final int MEDIUM = 6;
        public static final int SLOW = 7;
    }
    public static final class ConfigKey {
        /**
         * Keys are grouped by range: below 100 for login and upload rate, 101 to 123 for video,
         * 201 to 203 for audio, and 300 for AUDIO_MODE.
         */
        public static final int LOGIN_MODEL         = 0;
        public static final int UPLOAD_MIN_CODERATE     = 11;
        public static final int UPLOAD_MAX_CODERATE     = 12;
        public static final int UPLOAD_TOTAL_CODERATE        = 13;
        public static final int UPLOAD_CUR_CODERATE         = 14;
        public static final int UPLOAD_USE_CRCONTROL        = 15;

        public static final int VIDEO_RECORD_QUALITY    = 101;
        public static final int VIDEO_ENCODE_WIDTH      = 102;
        public static final int VIDEO_ENCODE_HEIGHT     = 103;
        public static final int VIDEO_ENCODE_FRAMERATE  = 104;
        public static final int VIDEO_ENCODE_BITRATE    = 105;
        public static final int VIDEO_MIN_BUFFER        = 106;
        public static final int VIDEO_DEFAULT_CAMERA    = 107;
        public static final int VIDEO_HIGHDEFINITION_OR_LOWLATENCY = 108;
        public static final int VIDEO_RESOLUTION_WIDTH = 109;
        public static final int VIDEO_RESOLUTION_HEIGHT = 110;
        public static final int VIDEO_AUTO_SUBSCRIBE_STREAM = 111;
        public static final int VIDEO_ENCODE_PRESET = 121;
        public static final int VIDEO_HARDWARE_ENCODE = 122;
        public static final int VIDEO_HARDWARE_DECODE = 123;

        public static final int AUDIO_RECORD_QUALITY    = 201;
        public static final int AUDIO_MIN_BUFFER        = 202;
        public static final int AUDIO_VOICE_PROCESSING  = 203;
        public static final int AUDIO_MODE =300;
    }
}
