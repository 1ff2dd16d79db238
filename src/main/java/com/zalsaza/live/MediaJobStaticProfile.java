/*
 * Defines compile-time int constants and two enums for the live media layer: job types and states,
 * message codes, app events and query commands, network and audio route kinds, error codes, video
 * scaling and rotation, player status and player errors, and logging modules and levels. Message
 * codes are grouped by thousands: 0 for the base message, 1000 to 1012 for sessions, 2000 to 2005
 * for calls, and 3000 for the audio player. Java inlines static final primitives into the classes
 * that read them, so changing a value means recompiling those classes too.
 */
package com.zalsaza.live;

public class MediaJobStaticProfile {
  /**
   * Job types are the distinct values 0 to 3.
   */
  public static final int MediaJobTypeSession = 0;
  public static final int MediaJobTypeCall = 1;
  public static final int MediaJobTypeAudioPlayer = 2;
  public static final int MediaJobTypeAudioRecorder = 3;

  /**
   * States are plain sequential values, not bit flags, so a job holds exactly one of them at a
   * time.
   */
  public static final int MediaJobStateNotActived = 0;
  public static final int MediaJobStateActived = 1;
  public static final int MediaJobStateOwnAudioDevice = 2;

  public static final int MJBaseMsgStateChanged = 0;

  /**
   * The values do not follow network generation: Wifi is 3, 4G is 4 and Legacy is 10, so a numeric
   * comparison does not rank networks.
   */
  public static final int NetworkTypeUnknown = 0;
  public static final int NetworkType2G = 1;
  public static final int NetworkType3G = 2;
  public static final int NetworkTypeWifi = 3;
  public static final int NetworkType4G = 4;
  public static final int NetworkTypeLegacy = 10;

  public static final int VideoProtocolNone = 0;
  public static final int VideoProtocolV1 = 1;
  public static final int VideoProtocolV2 = 2;

  /**
   * The session message codes run consecutively from 1000 to 1012, with no gaps.
   */
  public static final int MJSessionMsgSrvConnected = 1000;
  public static final int MJSessionMsgSrvDisconnected = 1001;
  public static final int MJSessionMsgSrvLoginFailed = 1002;
  public static final int MJSessionMsgText = 1003;
  public static final int MJSessionMsgAudioStreamStarted = 1004;
  public static final int MJSessionMsgAudioStreamStopped = 1005;
  public static final int MJSessionMsgVideoStreamNotify = 1006;
  public static final int MJSessionMsgVideoStreamStarted = 1007;
  public static final int MJSessionMsgVideoStreamStopped = 1008;
  public static final int MJSessionMsgVideoStreamBad = 1009;
  public static final int MJSessionMsgVideoRender = 1010;
  public static final int MJSessionMsgAudioInputClosed = 1011;
  public static final int MJSessionMsgRecordingProgress = 1012;

  /**
   * The call message codes run consecutively from 2000 to 2005.
   */
  public static final int MJCallMsgSessionLogined = 2000;
  public static final int MJCallMsgSessionLost = 2001;
  public static final int MJCallMsgPeerInSession = 2002;
  public static final int MJCallMsgPeerAccept = 2003;
  public static final int MJCallMsgPeerLost = 2004;
  public static final int MJCallMsgAudioDeviceLost = 2005;

  public static final int MJAudioPlayerMsgStateChanged = 3000;

  /**
   * App events start at 0x01, so zero is never an event code.
   */
  public static final int AppEventBackground = 0x01;
  public static final int AppEventForeground = 0x02;
  public static final int AppEventScreenLocked = 0x03;
  public static final int AppEventScreenUnlocked = 0x04;
  public static final int AppEventAudioOutputVolumeChanged = 0x05;
  public static final int AppEventAudioOutputRouteChanged = 0x06;
  public static final int AppEventAudioInputRouteChanged = 0x07;
  public static final int AppEventAudioInterruption = 0x08;
  public static final int AppEventAudioFatalError = 0x09;

  /**
   * Commands start at 0x00 and share numeric values with the app events above; for example 0x03 is
   * both kAppCmdGetBackgroundState and AppEventScreenLocked, so a bare int only has meaning once
   * its set is known.
   */
  public static final int kAppCmdGetAudioInputRoute = 0x00;
  public static final int kAppCmdGetAudioOutputRoute = 0x01;
  public static final int kAppCmdGetAudioOutputVolume = 0x02;
  public static final int kAppCmdGetBackgroundState = 0x03;
  public static final int kAppCmdGetScreenLocked = 0x04;
  public static final int kAppNetworkType = 0x05;
  public static final int kAppCmdLog = 0x06;   

  /**
   * Both route sets use 0 for Unknown and 1 for Default.
   */
  public static final int AudioInputRouteUnknown = 0;
  public static final int AudioInputRouteDefault = 1;
  public static final int AudioInputRouteMic = 2;
  public static final int AudioInputRouteHeadphone = 3;

  public static final int AudioOutputRouteUnknown = 0;
  public static final int AudioOutputRouteDefault = 1;
  public static final int AudioOutputRouteSpeaker = 2;
  public static final int AudioOutputRouteReciever = 3;

  /**
   * ErrNone is zero and every failure code is negative. The failures rise by one from ErrUnknown
   * at -1000 to ErrId at -953, giving 48 codes, so the next unused value in the sequence is -952.
   */
  public static final int ErrNone = 0;
  public static final int ErrUnknown = -1000;
  public static final int ErrArgument = -999;
  public static final int ErrNoImpl = -998;
  public static final int ErrNotActived = -997;
  public static final int ErrNoAddress = -996;
  public static final int ErrNotAvailable = -995;
  public static final int ErrNotInit = -994;
  public static final int ErrNoLink = -993;
  public static final int ErrNotSupported = -992;
  public static final int ErrAudioDevice = -991;
  public static final int ErrAudioMixer = -990;
  public static final int ErrAudioProcessor = -989;
  public static final int ErrAudioFmt = -988;
  public static final int ErrAudioSession = -987;
  public static final int ErrAudioCategory = -986;
  public static final int ErrAudioResample = -985;
  public static final int ErrAudioProperty = -984;
  public static final int ErrAudioDecoder = -983;
  public static final int ErrAudioEncoder = -982;
  public static final int ErrVideoDevice = -981;
  public static final int ErrVideoEncoder = -980;
  public static final int ErrNoPermission = -979;
  public static final int ErrTimeout = -978;
  public static final int ErrClosed = -977;
  public static final int ErrSocket = -976;
  public static final int ErrDuplicate = -975;
  public static final int ErrNoCodec = -974;
  public static final int ErrNoDevice = -973;
  public static final int ErrNotOpened = -972;
  public static final int ErrNotStarted = -971;
  public static final int ErrNotFound = -970;
  public static final int ErrNoRoom = -969;
  public static final int ErrNoData = -968;
  public static final int ErrAudioInput = -967;
  public static final int ErrAudioOutput = -966;
  public static final int ErrSampleRate = -965;
  public static final int ErrIndex = -964;
  public static final int ErrAlready = -963;
  public static final int ErrState = -962;
  public static final int ErrNotConnected = -961;
  public static final int ErrFatal = -960;
  public static final int ErrCookie = -959;
  public static final int ErrTimestamp = -958;
  public static final int ErrLate = -957;
  public static final int ErrMemory = -956;
  public static final int ErrFile = -955;
  public static final int ErrHint = -954;
  public static final int ErrId = -953;

  public static final int VideoScalingModeFill = 0;
  public static final int VideoScalingModeAspectFit = 1;

  /**
   * Each value counts quarter turns, so the angle in degrees is value times 90; for example
   * VideoOutputRotation270 is 3, and 3 times 90 gives 270.
   */
  public static final int VideoOutputRotation0 = 0;
  public static final int VideoOutputRotation90 = 1;
  public static final int VideoOutputRotation180 = 2;
  public static final int VideoOutputRotation270 = 3;

  // IPlayerStatus
  public static final int IPLAYER_STATUS_IDLE = 0;
  /**
   * The ordinary player states are 0 to 3, while release and error sit apart at 100 and 101.
   */
  public static final int IPLAYER_STATUS_START = 1;
  public static final int IPLAYER_STATUS_STOP = 2;
  public static final int IPLAYER_STATUS_PLAYBACK_FINISHED = 3;
  public static final int IPLAYER_STATUS_RELEASE_ME = 100;
  public static final int IPLAYER_STATUS_ERROR = 101;

  // PlayerError
  public static final int IPLAYER_ERROR_NO_ERROR = -100;
  /**
   * Success here is -100 and the failures are -1 to -4, so both are negative; a test for success
   * must compare against IPLAYER_ERROR_NO_ERROR, not against zero or the sign of the value.
   */
  public static final int IPLAYER_ERROR_OPEN_FILE_FAIL = -1;
  public static final int IPLAYER_ERROR_AUDIOENGINE_ERROR = -2;
  public static final int IPLAYER_ERROR_STUDIO_REPLAY_PREPARE_ERROR = -3;
  public static final int IPLAYER_ERROR_STUDIO_PLAYBACK_ERROR = -4;

  // LogService
  public enum LogModule {
    /**
     * Module codes are grouped: 0 for unknown, the 100s for platform-level modules and the 1000s
     * for business-level modules.
     */
    LogUnknown(0),
    LogPlatform(100),
    LogCodec(101),
    LogAudio(102),
    LogVideo(103),
    LogSocket(104),
    LogTaskQueue(105),
    LogBuffer(106),

    LogBiz(1000),
    LogCache(1001),
    LogLink(1002),
    LogProtocol(1003),
    LogSession(1004),
    LogJob(1005),
    LogCall(1006),
    LogRecorder(1007),
    LogPlayer(1008);

    /**
     * Holds the explicit code, which differs from ordinal(); for example LogCodec has ordinal 2
     * but value 101.
     */
    private final int value;

    LogModule(int value) {
      this.value = value;
    }

    /**
     * Returns the explicit module code rather than the declaration position.
     */
    public int value() {
      return value;
    }
  };
  /**
   * Levels have no explicit codes, so their ordinals come from declaration order, running from 0
   * for LogTrace to 5 for LogAssert; inserting or reordering a level shifts every ordinal after
   * it.
   */
  public enum LogLevel {
    LogTrace,
    LogDebug,
    LogInfo,
    LogWarning,
    LogError,
    LogAssert
  };

}
