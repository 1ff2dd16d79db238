/*
 * Wraps a native audio file player whose object is created by the constructor and released by
 * Destroy. Each public method forwards its argument or result to the matching native method.
 * Native code reports the end of playback by calling the static postAudioFilePlayerEvent, which
 * passes it to whichever PlayerEndNotify was last registered.
 */
package com.zalsaza.live;

public class AudioFilePlayer {

    public  interface PlayerEndNotify
    {
        public  void  OnPlayerEnd();

    }

    /**
     * Static, so one listener is shared by every instance: registering on any player replaces it
     * for all, and null turns the end callback off.
     */
    public static PlayerEndNotify  mPlayerEndNotify =null;

    public void SetPlayerEndHandle(PlayerEndNotify handle)
    {
        mPlayerEndNotify = handle;
    }

    public  AudioFilePlayer()
    {
        // Sets up the native player as soon as the Java object exists, so every later call works
        // on that native object until Destroy is called.
        nativeCreateAudioFilePlayer();
    }

    public  boolean  Open(String FileName)
    {
      return  nativeOpen(FileName);
    }

    public  void  Destroy()
    {
        nativeDestroy();
    }

    public  void  Play()
    {
        nativePlay();
    }

    public  void   Stop()
    {
        nativeStop();
    }

    public  void   Pause()
    {
        nativePause();
    }

    public  void   Resume()
    {
        nativeResume();
    }

    public  void   Seek(long targetMS)
    {
        nativeSeek(targetMS);
    }

    public  void   SetPlayerVolume(long volume)
    {
        nativeSetPlayerVolume(volume);
    }

    public  void  SetFeedBackToMicMode(long mode)
    {
        nativeSetFeedBackToMicMode(mode);
    }

    public void    EnableEqualizer(boolean enable)
    {
         nativeEnableEqualizer(enable);
    }

    public long    GetTotalPlayLengthMS()
    {
        return  nativeGetTotalPlayLengthMS();
    }

    public long    GetCurrentPlayTimeMS()
    {
        return  nativeGetCurrentPlayTimeMS();
    }


    /**
     * These are bound through JNI by class and method name, so renaming a method or moving the
     * class breaks the link to the native library.
     */
    private native void nativeCreateAudioFilePlayer();
    private native boolean nativeOpen(String FileName);
    private native void nativeDestroy();
    private native void nativePlay();
    private native void nativeStop();
    private native void nativePause();
    private native void nativeResume();
    private native void nativeSeek(long targetMS);
    private native void nativeSetPlayerVolume(long volume);
    private native void nativeSetFeedBackToMicMode(long mode);
    private native void nativeEnableEqualizer(boolean enable);
    private native long nativeGetTotalPlayLengthMS();
    private native long nativeGetCurrentPlayTimeMS();

    // Called from native code when playback reaches the end.
    private static void  postAudioFilePlayerEvent()
    {
         OnAudioFilePlayerEvent();
    }

    private static  void OnAudioFilePlayerEvent()
    {
        // With no listener registered, an end-of-playback event is simply dropped.
        if (mPlayerEndNotify!=null)
        {
            mPlayerEndNotify.OnPlayerEnd();
        }
    }

}
