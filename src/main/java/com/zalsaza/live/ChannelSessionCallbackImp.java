package com.zalsaza.live;

import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.yyproto.ProtoReq;
import com.ycsignal.outlet.IProtoMgr;

import java.util.Map;

/**
 * Turns each engine event into the app's YCMessage, sent to the handlers registered with YCMedia,
 * and hands the events bound for signalling to the IProtoMgr. Runs on YCMedia's work thread.
 */
public class ChannelSessionCallbackImp implements IChannelSessionCallback {

    @Override
    public void onMediaEvent(int eventType, byte[] data) {
        YCMedia media = YCMedia.getInstance();
        switch (eventType) {
            case MediaEvent.evtType.MET_META_DATA: {
                MediaEvent.METMetaData evt = new MediaEvent.METMetaData();
                evt.unmarshall(data);
                YCMessage.VideoMetaInfo info = new YCMessage.VideoMetaInfo();
                info.streamId = evt.streamId;
                info.bitRate = evt.bitRate;
                info.frameRate = evt.frameRate;
                media.sendMessage(YCMessage.MsgType.onVideoMetaInfoNotify, info);
                break;
            }
            case MediaEvent.evtType.MET_NO_VIDEO: {
                MediaEvent.METNoVideo evt = new MediaEvent.METNoVideo();
                evt.unmarshall(data);
                YCMessage.NoVideoInfo info = new YCMessage.NoVideoInfo();
                info.streamId = evt.streamId;
                info.reason = evt.reason;
                media.sendMessage(YCMessage.MsgType.onNoVideoNotify, info);
                break;
            }
            case MediaEvent.evtType.MET_DECODE_SLOW: {
                MediaEvent.METDecodeSlow evt = new MediaEvent.METDecodeSlow();
                evt.unmarshall(data);
                YCMessage.VideoDecodeSlowInfo info = new YCMessage.VideoDecodeSlowInfo();
                info.streamId = evt.streamId;
                info.bitRate = evt.bitRate;
                info.frameRate = evt.frameRate;
                info.decodeRate = evt.decodeRate;
                info.width = evt.width;
                info.height = evt.height;
                media.sendMessage(YCMessage.MsgType.onVideoDecodeSlowNotify, info);
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_FRAME_LOSS: {
                MediaEvent.METVideoFrameLoss evt = new MediaEvent.METVideoFrameLoss();
                evt.unmarshall(data);
                YCMessage.VideoFrameLossInfo info = new YCMessage.VideoFrameLossInfo();
                info.streamId = evt.streamId;
                info.duration = evt.duration;
                info.frameRate = evt.frameRate;
                info.playCnt = evt.playCnt;
                info.netLossCnt = evt.netLossCnt;
                info.discardCnt = evt.discardCnt;
                media.sendMessage(YCMessage.MsgType.onVideoFrameLossNotify, info);
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_LINK_STATUS: {
                MediaEvent.METAudioLinkStatus evt = new MediaEvent.METAudioLinkStatus();
                evt.unmarshall(data);
                YCMessage.AudioLinkInfo info = new YCMessage.AudioLinkInfo();
                info.state = evt.logined;
                info.ip = evt.ip;
                info.port = evt.port;
                media.sendMessage(YCMessage.MsgType.onAudioLinkInfoNotity, info);
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_STREAM_STARTED: {
                MediaEvent.METAudioStreamStarted evt = new MediaEvent.METAudioStreamStarted();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onAudioSpeakerInfoNotity, new YCMessage.AudioSpeakerInfo(evt.uid, YCMessage.AudioSpeakerInfo.Start));
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_STREAM_STOPPED: {
                MediaEvent.METAudioStreamStopped evt = new MediaEvent.METAudioStreamStopped();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onAudioSpeakerInfoNotity, new YCMessage.AudioSpeakerInfo(evt.uid, YCMessage.AudioSpeakerInfo.Stop));
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_VOLUME: {
                MediaEvent.METAudioVolume evt = new MediaEvent.METAudioVolume();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onAudioStreamVolume, new YCMessage.AudioVolumeInfo(evt.uid, evt.volume));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_LINK_STATUS: {
                MediaEvent.METVideoLinkStatus evt = new MediaEvent.METVideoLinkStatus();
                evt.unmarshall(data);
                YCMessage.VideoLinkInfo info = new YCMessage.VideoLinkInfo();
                info.appId = evt.appId;
                info.state = evt.logined;
                info.ip = evt.ip;
                info.port = evt.port;
                media.sendMessage(YCMessage.MsgType.onVideoLinkInfoNotity, info);
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_STREAM_ARRIVED: {
                MediaEvent.METVideoStreamArrived evt = new MediaEvent.METVideoStreamArrived();
                evt.unmarshall(data);
                YCMessage.VideoStreamInfo info = videoStream(evt.userGroupId, evt.streamId, YCMessage.VideoStreamInfo.Arrive);
                info.publishId = evt.publishId;
                info.audoSubscribe = evt.autoSubscribe;
                media.sendMessage(YCMessage.MsgType.onVideoStreamInfoNotify, info);
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_STREAM_CLOSED: {
                MediaEvent.METVideoStreamClosed evt = new MediaEvent.METVideoStreamClosed();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoStreamInfoNotify, videoStream(evt.userGroupId, evt.streamId, YCMessage.VideoStreamInfo.Stop));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_STREAM_STARTED: {
                MediaEvent.METVideoStreamStarted evt = new MediaEvent.METVideoStreamStarted();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoStreamInfoNotify, videoStream(evt.groupId, evt.streamId, YCMessage.VideoStreamInfo.Start));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_DL_LOSS_RATE: {
                MediaEvent.METVideoDLLossRate evt = new MediaEvent.METVideoDLLossRate();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoDownlinkPlrNotify, new YCMessage.VideoDownlinkPlrInfo(evt.uid, evt.plr));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_LIVE_NOTIFY: {
                MediaEvent.METVideoLiveNotify evt = new MediaEvent.METVideoLiveNotify();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoliveBroadcastNotify, new YCMessage.VideoliveBroadcastInfo(evt.hasVideo != 0));
                break;
            }
            case MediaEvent.evtType.MET_MEDIA_TO_SIGNAL: {
                MediaEvent.METMediaToSignal evt = new MediaEvent.METMediaToSignal();
                evt.unmarshall(data);
                sendToSignal(media, new ProtoReq.MediaToSignal(evt.module, evt.msgId, evt.data));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_CODERATE_LEVELS: {
                MediaEvent.METVideoCodeRateLevels evt = new MediaEvent.METVideoCodeRateLevels();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoCodeRateNotify, new YCMessage.VideoCodeRateInfo(evt.appId, evt.codeRates));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_CODERATE_CHANGED: {
                MediaEvent.METVideoCodeRateChanged evt = new MediaEvent.METVideoCodeRateChanged();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoCodeRateChange, new YCMessage.VideoCodeRateChange(evt.codeRate, evt.result));
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_STATE: {
                MediaEvent.METAudioState evt = new MediaEvent.METAudioState();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onChannelAudioStateNotify, new YCMessage.ChannelAudioStateInfo(evt.sid, evt.subSid, evt.state));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_RENDER_STATUS: {
                MediaEvent.METVideoRenderStatus evt = new MediaEvent.METVideoRenderStatus();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoRenderInfoNotify, new YCMessage.VideoRenderInfo(evt.state));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_CODE_RATE_LEVEL_SUGGEST: {
                MediaEvent.METCodeRateLevelSuggest evt = new MediaEvent.METCodeRateLevelSuggest();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoCodeRateLevelSuggest,
                        new YCMessage.VideoCodeRateLevelSuggest(evt.recvNum, evt.recvRange, evt.rtt, evt.result));
                break;
            }
            case MediaEvent.evtType.MET_MEDIA_SDK_READY: {
                MediaEvent.METMediaSdkReady evt = new MediaEvent.METMediaSdkReady();
                evt.unmarshall(data);
                YCMessage.MediaSdkReadyInfo info = new YCMessage.MediaSdkReadyInfo();
                info.sid = evt.sid;
                info.subSid = evt.subsid;
                info.state = evt.state;
                media.sendMessage(YCMessage.MsgType.onMediaSdkReady, info);
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_PUBLISH_STATUS: {
                MediaEvent.METVideoPublishStatus evt = new MediaEvent.METVideoPublishStatus();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoPublishStatus, new YCMessage.VideoPublishStatus(evt.status));
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_UPLINK_LOSS_RATE: {
                MediaEvent.METVideoUplinkLossRate evt = new MediaEvent.METVideoUplinkLossRate();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onVideoUplinkLossRateNotify, new YCMessage.VideoUplinkLossRateInfo(evt.lossRate, evt.rtt));
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_LINK_STATICS: {
                MediaEvent.METAudioLinkStatics evt = new MediaEvent.METAudioLinkStatics();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onAudioLinkStatics, new YCMessage.AudioLinkStatics(evt.rtt,
                        evt.uplinkSent, evt.uplinkRecv, evt.downlinkSent, evt.downlinkRecv, evt.state));
                break;
            }
            case MediaEvent.evtType.MET_NOTIFY_AUDIO_QUALITY: {
                MediaEvent.MEAudioPlayStateNotify evt = new MediaEvent.MEAudioPlayStateNotify();
                evt.unmarshall(data);
                YCMessage.PlayAudioStateInfo info = new YCMessage.PlayAudioStateInfo();
                info.speakerUid = evt.m_uSpeakerUid;
                info.playFrameCount = evt.m_uPlayFrameCount;
                info.lossFrameCount = evt.m_uLossFrameCount;
                info.discardFrameCount = evt.m_uDiscardFrameCount;
                info.duration = evt.m_uDuration;
                media.sendMessage(YCMessage.MsgType.onPlayAudioStateNotify, info);
                break;
            }
            case MediaEvent.evtType.MET_CHAT_TEXT: {
                MediaEvent.METChatText evt = new MediaEvent.METChatText();
                evt.unmarshall(data);
                for (MediaEvent.ChatTextItem item : evt.mTextItems) {
                    media.sendMessage(YCMessage.MsgType.onChatTextNotify, new YCMessage.ChatText(item.uid, item.color, item.height, item.text));
                }
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_CAPTURE_ERROR: {
                MediaEvent.METAudioCapture evt = new MediaEvent.METAudioCapture();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onAudioCaptureStatus, new YCMessage.AudioCaptureErrorInfo(evt.uid, evt.errorType));
                break;
            }
            case MediaEvent.evtType.MET_NOTIFY_INNER_COMMAND: {
                MediaEvent.METMediaInnerCmd evt = new MediaEvent.METMediaInnerCmd();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onMediaInnerCommandNotify, new YCMessage.MediaInnerCommandInfo(evt.command));
                break;
            }
            case MediaEvent.evtType.MET_SIGNAL_BROADCAST: {
                MediaEvent.MEtSignalBroadcast evt = new MediaEvent.MEtSignalBroadcast();
                evt.unmarshall(data);
                sendToSignal(media, new ProtoReq.SignalBroadcast(evt.msgId, evt.from, evt.sid, evt.subSid, evt.data));
                break;
            }
            case MediaEvent.evtType.MET_SERVER_RECORD_RES: {
                MediaEvent.METServerRecordRes evt = new MediaEvent.METServerRecordRes();
                evt.unmarshall(data);
                YCMessage.ServerRecodRes info = new YCMessage.ServerRecodRes();
                info.appId = evt.appId;
                info.businessId = evt.businessId;
                info.programId = evt.programId;
                media.sendMessage(YCMessage.MsgType.onServerRecodRes, info);
                break;
            }
            case MediaEvent.evtType.MET_APP_UPLINK_FLOW: {
                MediaEvent.METAppUplinkFlow evt = new MediaEvent.METAppUplinkFlow();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onAppUplinkFlowNotify, new YCMessage.AppUplinkFlowInfo(evt.appid, evt.uid, evt.flow, evt.nPublishRate));
                break;
            }
            case MediaEvent.evtType.MET_MEDIA_SIGNAL_PING: {
                MediaEvent.METMedia2SignalPing evt = new MediaEvent.METMedia2SignalPing();
                evt.unmarshall(data);
                sendToSignal(media, new ProtoReq.PingSdkWithData(evt.marshall()));
                break;
            }
            case MediaEvent.evtType.MET_MEDIA_STAT: {
                MediaEvent.METMediaStat evt = new MediaEvent.METMediaStat();
                evt.unmarshall(data);
                sendMediaStat(media, evt);
                break;
            }
            case MediaEvent.evtType.MET_VIDEO_PUBLISHER_META_DATA: {
                MediaEvent.METVideoMetaData evt = new MediaEvent.METVideoMetaData();
                evt.unmarshall(data);
                YCMessage.VideoMetaDataInfo info = new YCMessage.VideoMetaDataInfo();
                info.publishId = evt.publishId;
                info.streamId = evt.streamId;
                info.userGroupId = evt.userGroupId;
                info.metaDatas = evt.metaDatas;
                media.sendMessage(YCMessage.MsgType.onVideoMetaDataInfo, info);
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_CAPTURE_VOLUME: {
                MediaEvent.METAudioCaptureVolume evt = new MediaEvent.METAudioCaptureVolume();
                evt.unmarshall(data);
                media.sendMessage(YCMessage.MsgType.onAudioCaptureVolume, new YCMessage.AudioCaptureVolumeInfo(evt.volume));
                break;
            }
            case MediaEvent.evtType.MET_AUDIO_DIAGNOSE_RESULT: {
                MediaEvent.METAudioDiagnoseRes evt = new MediaEvent.METAudioDiagnoseRes();
                evt.unmarshall(data);
                YCMessage.AudioDiagnoseResInfo info = new YCMessage.AudioDiagnoseResInfo();
                info.mapDiagnoseRes = evt.mapDiagnoseRes;
                media.sendMessage(YCMessage.MsgType.onAudioDiagnoseResInfo, info);
                break;
            }
            default:
                logOnly(eventType, data);
                break;
        }
    }

    private static YCMessage.VideoStreamInfo videoStream(long userGroupId, long streamId, int state) {
        YCMessage.VideoStreamInfo info = new YCMessage.VideoStreamInfo();
        info.userGroupId = userGroupId;
        info.streamId = streamId;
        info.state = state;
        return info;
    }

    /**
     * statType 0 is what the viewers see; any other type is the publisher's.
     */
    private static void sendMediaStat(YCMedia media, MediaEvent.METMediaStat evt) {
        if (evt.statType == 0) {
            YCMessage.VideoViewerStatInfo info = new YCMessage.VideoViewerStatInfo();
            info.uid = evt.uid;
            info.statMap = evt.statMap;
            copyStreamStats(evt, info.streamMap);
            media.sendMessage(YCMessage.MsgType.onVideoViewerStatInfo, info);
        } else {
            YCMessage.VideoPublisherStatInfo info = new YCMessage.VideoPublisherStatInfo();
            info.uid = evt.uid;
            info.statMap = evt.statMap;
            copyStreamStats(evt, info.streamMap);
            media.sendMessage(YCMessage.MsgType.onVideoPublisherStatInfo, info);
        }
    }

    private static void copyStreamStats(MediaEvent.METMediaStat evt, Map<Long, YCMessage.StreamStatInfo> streamMap) {
        for (Map.Entry<Long, MediaEvent.StreamStat> entry : evt.streamMap.entrySet()) {
            YCMessage.StreamStatInfo stat = new YCMessage.StreamStatInfo();
            stat.dataMap = entry.getValue().dataMap;
            streamMap.put(entry.getKey(), stat);
        }
    }

    private static void sendToSignal(YCMedia media, ProtoReq.ProtoReqBase req) {
        IProtoMgr protoMgr = media.getProtoMgr();
        if (protoMgr != null) {
            protoMgr.sendRequest(req.getBytes());
        }
    }

    /**
     * Events the app gets no message for.
     */
    private static void logOnly(int eventType, byte[] data) {
        MediaBaseEvent evt;
        switch (eventType) {
            case MediaEvent.evtType.MET_VIDEO_DECODER:
                evt = new MediaEvent.METVideoDecoderInfo();
                break;
            case MediaEvent.evtType.MET_AUDIO_SPEAKER_STOP_MIC:
                evt = new MediaEvent.METAudioSpeakerStopMic();
                break;
            case MediaEvent.evtType.MET_FLV_OVER_HTTP_STATUS:
                evt = new MediaEvent.METFlvOverHttpLinkStatus();
                break;
            case MediaEvent.evtType.MET_ANCHOR_BROADCAST_DATA:
                evt = new MediaEvent.METAnchorBroadcastData();
                break;
            case MediaEvent.evtType.MET_PER_SEC_VIDEO_P2P_STAT:
                evt = new MediaEvent.METPerSecVideoP2PStat();
                break;
            case MediaEvent.evtType.MET_VIDEO_DYNAMIC_BITRATE:
                evt = new MediaEvent.METDynamicBitRate();
                break;
            default:
                YCLog.info("ChannelSessionCallbackImp", "[callBack] media event %d, %d bytes", eventType, data == null ? 0 : data.length);
                return;
        }
        evt.unmarshall(data);
        YCLog.info("ChannelSessionCallbackImp", "[callBack] media event %d: %s", eventType, evt.toString());
    }
}
