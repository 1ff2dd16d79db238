/*
 * Exposes on/off switches for the native Aec, Ans, Agc and Vad audio processing as static Java
 * calls. Each lowercase wrapper forwards straight to a same-named native method and returns its
 * result unchanged. The Aec, Ans and Agc setters also pass a level argument taken from that
 * feature's nested constant class. The nested classes only hold int codes for those native level
 * arguments.
 */
package com.zalsaza.live.voice;

public class AudioProcessing {

    public static boolean isEnableAec() {
        return IsEnableAec();
    }

    /**
     * Passes EcModes.kEcUnchanged (0) as the level, so the caller supplies only the on/off flag;
     * the returned int is whatever the native side reports.
     */
    public static int setAecStatus(final boolean enable) {
        return SetAecStatus(enable, EcModes.kEcUnchanged);
    }

    public static boolean isEnableAns() {
        return IsEnableAns();
    }

    public static int setAnsStatus(final boolean enbale) {
        return SetAnsStatus(enbale, NsModes.kNsUnchanged);
    }

    public static boolean isEnableAgc() {
        return IsEnableAgc();
    }

    /**
     * Sends AgcModes.kAgcModeUnchanged as the level, which holds 0, the same value as
     * kAgcModeAdaptiveAnalog.
     */
    public static int setAgcStatus(final boolean enable) {
        return SetAgcStatus(enable, AgcModes.kAgcModeUnchanged);
    }

    public static int setVadStatus(final boolean enbale) {
        return SetVadStatus(enbale);
    }

    public static boolean isEnableVad() {
        return IsEnableVad();
    }

    /**
     * 噪音抑制等级
     */
    public static class AnsLevel {
        /**
         * Levels run 0 to 3 and do not line up with NsModes: kLow is 0 here while
         * kNsLowSuppression is 3.
         */
        public static int kLow = 0;
        public static int kModerate = 1;
        public static int kHigh = 2;
        public static int kVeryHigh = 3;
    }

    public static class NsModes // specific suppression levels
    {
        /**
         * These codes are the level argument of SetAnsStatus; setAnsStatus always sends
         * kNsUnchanged (0).
         */
        public static int kNsUnchanged = 0;
        public static int kNsDefault = 1;
        public static int kNsConference = 2;
        public static int kNsLowSuppression = 3;
        public static int kNsModerateSuppression = 4;
        public static int kNsHighSuppression = 5;
        public static int kNsVeryHighSuppression = 6;
    }

    public static class EcModes {
        public static int kEcUnchanged = 0;
        public static int kEcDefault = 1;
        public static int kEcConference = 2;
        public static int kEcAec = 3;
        public static int kEcAecm = 4;
    }


    public static class AecmModes {
        public static int kAecmQuietEarpieceOrHeadset = 0;
        public static int kAecmEarpiece = 1;
        public static int kAecmLoudEarpiece = 2;
        public static int kAecmSpeakerphone = 3;
        public static int kAecmLoudSpeakerphone = 4;
    }

    public static class AgcModes {
        public static int kAgcModeUnchanged = 0;
        public static int kAgcModeAdaptiveAnalog = 0;
        public static int kAgcModeAdaptiveDigital = 1;
        public static int kAgcModeFixedDigital = 2;
    }

    /**
     * Native bodies come from a loaded library; calling any of these before it is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native boolean IsEnableAec();

    public static native int SetAecStatus(boolean enbale, int level);

    public static native boolean IsEnableAns();

    public static native int SetAnsStatus(boolean enable, int level);

    public static native boolean IsEnableAgc();

    public static native int SetAgcStatus(boolean enbale, int level);

    public static native boolean IsEnableVad();

    public static native int SetVadStatus(boolean enbale);

    public static native boolean IsEnableHP();

    public static native int SetHPStatus(boolean enable);

}
