/*
 * Stand-in for the media engine's native libraries: the audio side. It has no audio device or
 * codec. A voice file is the 20-byte .aud header that MediaFileUtil reads, with the recording's
 * length in ms; recording one reports the time recorded as it goes, and playing one lets that
 * length pass on a thread of its own, reporting as the engine would. Audio processing toggles
 * and effect settings are kept and read back.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "engine.h"

#define AUD_HEADER_LENGTH 20
#define AUD_LENGTH_OFFSET 16
#define AUD_VERIFY 0xAAAA
#define AUD_VERSION 1
#define AUD_CODEC_SPEEX 0
#define TICK_MS 100
#define STOP_REASON_FULL 1
#define PLAYER_PROGRESS 1
#define PLAYER_FINISHED 3

static JavaVM *g_vm = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Waits on cond until signalled or until the given monotonic time. */
static void wait_until(pthread_cond_t *cond, pthread_mutex_t *lock, long long until)
{
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    long long wait = until - now_ms();
    if (wait <= 0)
        return;
    ts.tv_sec += wait / 1000;
    ts.tv_nsec += (wait % 1000) * 1000000;
    if (ts.tv_nsec >= 1000000000) {
        ts.tv_sec++;
        ts.tv_nsec -= 1000000000;
    }
    pthread_cond_timedwait(cond, lock, &ts);
}

static void put_le(unsigned char *p, unsigned int v, int bytes)
{
    for (int i = 0; i < bytes; i++)
        p[i] = (unsigned char)(v >> (8 * i));
}

static char *path_of(JNIEnv *env, jbyteArray bytes)
{
    int n = (*env)->GetArrayLength(env, bytes);
    char *path = calloc(1, n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)path);
    return path;
}

/* The length in ms a voice file's header holds, or -1 when it is no voice file. */
static int aud_length(const char *path)
{
    unsigned char h[AUD_HEADER_LENGTH];
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return -1;
    size_t n = fread(h, 1, sizeof(h), f);
    fclose(f);
    if (n < sizeof(h) || (h[8] | h[9] << 8) != AUD_VERIFY)
        return -1;
    return (int)((unsigned)h[16] | (unsigned)h[17] << 8 | (unsigned)h[18] << 16 | (unsigned)h[19] << 24);
}

/* ---------------------------------------------------------------- FileRecorder */

typedef struct {
    jobject recorder;
    jclass clazz;
    char *path;
    int maxMs;
    int uid;
    long long startedAt;
    int durationMs;
    int recording;
    pthread_t thread;
    int hasThread;
    pthread_mutex_t lock;
    pthread_cond_t cond;
} Recorder;

static void write_length(const char *path, int lengthMs)
{
    unsigned char length[4];
    FILE *f = fopen(path, "r+b");
    if (f == NULL)
        return;
    put_le(length, (unsigned)lengthMs, 4);
    fseek(f, AUD_LENGTH_OFFSET, SEEK_SET);
    fwrite(length, 1, 4, f);
    fclose(f);
}

/* Reports the time recorded each tick, with volume 0 (there is no microphone), and ends the
 * recording at the max duration unless it is stopped before. */
static void *recorder_run(void *arg)
{
    Recorder *r = arg;
    int full = 0;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
    jmethodID progress = (*env)->GetStaticMethodID(env, r->clazz, "postAudioRecorderProcessEvent", "(Ljava/lang/Object;IF)V");
    pthread_mutex_lock(&r->lock);
    long long end = r->startedAt + r->maxMs;
    while (r->recording && now_ms() < end) {
        long long tick = now_ms() + TICK_MS;
        wait_until(&r->cond, &r->lock, tick < end ? tick : end);
        if (r->recording && now_ms() < end) {
            int recorded = (int)(now_ms() - r->startedAt);
            pthread_mutex_unlock(&r->lock);
            (*env)->CallStaticVoidMethod(env, r->clazz, progress, r->recorder, recorded, 0.0f);
            (*env)->ExceptionClear(env);
            pthread_mutex_lock(&r->lock);
        }
    }
    if (r->recording) {
        r->recording = 0;
        r->durationMs = r->maxMs;
        write_length(r->path, r->durationMs);
        full = 1;
    }
    pthread_mutex_unlock(&r->lock);
    if (full) {
        jmethodID event = (*env)->GetStaticMethodID(env, r->clazz, "postAudioRecorderStopEvent", "(Ljava/lang/Object;II)V");
        (*env)->CallStaticVoidMethod(env, r->clazz, event, r->recorder, STOP_REASON_FULL, r->durationMs);
        (*env)->ExceptionClear(env);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_file_FileRecorder_MediaJobAudioRecorderCreate(JNIEnv *env, jobject thiz, jobject recorder,
    jbyteArray file, jint durationMs, jint uid)
{
    Recorder *r = calloc(1, sizeof(Recorder));
    r->recorder = (*env)->NewGlobalRef(env, recorder);
    r->clazz = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, recorder));
    r->path = path_of(env, file);
    r->maxMs = durationMs;
    r->uid = uid;
    pthread_mutex_init(&r->lock, NULL);
    pthread_cond_init(&r->cond, NULL);
    return (jlong)(intptr_t)r;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FileRecorder_MediaJobAudioRecorderStart(JNIEnv *env, jobject thiz, jlong ctx)
{
    Recorder *r = (Recorder *)(intptr_t)ctx;
    if (r == NULL || r->hasThread)
        return -1;
    unsigned char h[AUD_HEADER_LENGTH] = {0};
    put_le(h, (unsigned)r->uid, 4);
    put_le(h + 8, AUD_VERIFY, 2);
    h[10] = AUD_VERSION;
    h[12] = AUD_CODEC_SPEEX;
    FILE *f = fopen(r->path, "wb");
    if (f == NULL)
        return -1;
    fwrite(h, 1, sizeof(h), f);
    fclose(f);
    r->startedAt = now_ms();
    r->recording = 1;
    r->hasThread = pthread_create(&r->thread, NULL, recorder_run, r) == 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FileRecorder_MediaJobAudioRecorderStop(JNIEnv *env, jobject thiz, jlong ctx)
{
    Recorder *r = (Recorder *)(intptr_t)ctx;
    if (r == NULL)
        return -1;
    pthread_mutex_lock(&r->lock);
    if (r->recording) {
        r->recording = 0;
        r->durationMs = (int)(now_ms() - r->startedAt);
        write_length(r->path, r->durationMs);
        pthread_cond_signal(&r->cond);
    }
    pthread_mutex_unlock(&r->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FileRecorder_MediaJobAudioRecorderGetRecordDuration(JNIEnv *env, jobject thiz, jlong ctx)
{
    Recorder *r = (Recorder *)(intptr_t)ctx;
    return r == NULL ? 0 : r->durationMs;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FileRecorder_MediaJobAudioRecorderRelease(JNIEnv *env, jobject thiz, jlong ctx)
{
    Recorder *r = (Recorder *)(intptr_t)ctx;
    if (r == NULL)
        return -1;
    Java_com_zalsaza_live_file_FileRecorder_MediaJobAudioRecorderStop(env, thiz, ctx);
    if (r->hasThread)
        pthread_join(r->thread, NULL);
    (*env)->DeleteGlobalRef(env, r->recorder);
    (*env)->DeleteGlobalRef(env, r->clazz);
    free(r->path);
    free(r);
    return 0;
}

/* ------------------------------------------------ FilePlayer and AudioFilePlayer */

typedef struct {
    jobject player;         /* a FilePlayer, or NULL for the AudioFilePlayer */
    jclass clazz;
    int lengthMs;
    int positionMs;         /* where the current play started */
    long long startedAt;    /* when it started; 0 while not playing */
    pthread_t thread;
    int hasThread;
    pthread_mutex_t lock;
    pthread_cond_t cond;
} Clip;

static int clip_position(Clip *c)
{
    int pos = c->positionMs + (c->startedAt ? (int)(now_ms() - c->startedAt) : 0);
    return pos < c->lengthMs ? pos : c->lengthMs;
}

/* A FilePlayer gets progress and finished events, the AudioFilePlayer its end callback. */
static void clip_report(JNIEnv *env, Clip *c, int stat, int position)
{
    if (c->player != NULL) {
        jmethodID event = (*env)->GetStaticMethodID(env, c->clazz, "postAudioPlayerEvent", "(Ljava/lang/Object;IIIIIII)V");
        (*env)->CallStaticVoidMethod(env, c->clazz, event, c->player, stat, position, 0, c->lengthMs, 0, 0, 0);
    } else if (stat == PLAYER_FINISHED) {
        jmethodID event = (*env)->GetStaticMethodID(env, c->clazz, "postAudioFilePlayerEvent", "()V");
        (*env)->CallStaticVoidMethod(env, c->clazz, event);
    }
    (*env)->ExceptionClear(env);
}

static void *clip_run(void *arg)
{
    Clip *c = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
    pthread_mutex_lock(&c->lock);
    while (c->startedAt) {
        int position = clip_position(c);
        if (position >= c->lengthMs) {
            c->startedAt = 0;
            c->positionMs = c->lengthMs;
            pthread_mutex_unlock(&c->lock);
            clip_report(env, c, PLAYER_FINISHED, c->lengthMs);
            pthread_mutex_lock(&c->lock);
            break;
        }
        pthread_mutex_unlock(&c->lock);
        clip_report(env, c, PLAYER_PROGRESS, position);
        pthread_mutex_lock(&c->lock);
        long long end = c->startedAt + c->lengthMs - c->positionMs;
        long long tick = now_ms() + TICK_MS;
        if (c->startedAt)
            wait_until(&c->cond, &c->lock, tick < end ? tick : end);
    }
    pthread_mutex_unlock(&c->lock);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static Clip *clip_new(JNIEnv *env, jobject player, jclass clazz)
{
    Clip *c = calloc(1, sizeof(Clip));
    c->player = player != NULL ? (*env)->NewGlobalRef(env, player) : NULL;
    c->clazz = (*env)->NewGlobalRef(env, clazz);
    pthread_mutex_init(&c->lock, NULL);
    pthread_cond_init(&c->cond, NULL);
    return c;
}

/* Ends the playing thread, keeping the position it reached. */
static void clip_halt(Clip *c)
{
    pthread_mutex_lock(&c->lock);
    c->positionMs = clip_position(c);
    c->startedAt = 0;
    pthread_cond_signal(&c->cond);
    pthread_mutex_unlock(&c->lock);
    if (c->hasThread && !pthread_equal(c->thread, pthread_self()))
        pthread_join(c->thread, NULL);
    c->hasThread = 0;
}

static void clip_play(Clip *c, int fromMs)
{
    clip_halt(c);
    c->positionMs = fromMs < c->lengthMs ? fromMs : c->lengthMs;
    c->startedAt = now_ms();
    c->hasThread = pthread_create(&c->thread, NULL, clip_run, c) == 0;
}

static void clip_free(JNIEnv *env, Clip *c)
{
    clip_halt(c);
    if (c->player != NULL)
        (*env)->DeleteGlobalRef(env, c->player);
    (*env)->DeleteGlobalRef(env, c->clazz);
    free(c);
}

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_file_FilePlayer_MediaJobAudioPlayerCreate(JNIEnv *env, jobject thiz, jobject player,
    jbyteArray file, jint flags)
{
    char *path = path_of(env, file);
    int length = aud_length(path);
    free(path);
    if (length < 0)
        return 0;
    Clip *c = clip_new(env, player, (*env)->GetObjectClass(env, player));
    c->lengthMs = length;
    return (jlong)(intptr_t)c;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FilePlayer_MediaJobAudioPlayerGetTotalDuration(JNIEnv *env, jobject thiz, jlong ctx)
{
    Clip *c = (Clip *)(intptr_t)ctx;
    return c == NULL ? 0 : c->lengthMs;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FilePlayer_MediaJobAudioPlayerPlay(JNIEnv *env, jobject thiz, jint pos, jint duration, jlong ctx)
{
    Clip *c = (Clip *)(intptr_t)ctx;
    if (c == NULL)
        return -1;
    clip_play(c, pos);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FilePlayer_MediaJobAudioPlayerStop(JNIEnv *env, jobject thiz, jlong ctx)
{
    Clip *c = (Clip *)(intptr_t)ctx;
    if (c == NULL)
        return -1;
    int playing = c->startedAt != 0;
    clip_halt(c);
    if (playing)
        clip_report(env, c, PLAYER_FINISHED, c->positionMs);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_file_FilePlayer_MediaJobAudioPlayerRelease(JNIEnv *env, jobject thiz, jlong ctx)
{
    Clip *c = (Clip *)(intptr_t)ctx;
    if (c == NULL)
        return -1;
    clip_free(env, c);
    return 0;
}

/* The AudioFilePlayer's natives take no handle: the stand-in keeps the latest one. */
static Clip *g_audioFilePlayer = NULL;

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeCreateAudioFilePlayer(JNIEnv *env, jobject thiz)
{
    if (g_audioFilePlayer != NULL)
        clip_free(env, g_audioFilePlayer);
    g_audioFilePlayer = clip_new(env, NULL, (*env)->GetObjectClass(env, thiz));
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeOpen(JNIEnv *env, jobject thiz, jstring file)
{
    if (g_audioFilePlayer == NULL || file == NULL)
        return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    int length = aud_length(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (length < 0)
        return JNI_FALSE;
    clip_halt(g_audioFilePlayer);
    g_audioFilePlayer->lengthMs = length;
    g_audioFilePlayer->positionMs = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeDestroy(JNIEnv *env, jobject thiz)
{
    if (g_audioFilePlayer != NULL)
        clip_free(env, g_audioFilePlayer);
    g_audioFilePlayer = NULL;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativePlay(JNIEnv *env, jobject thiz)
{
    if (g_audioFilePlayer != NULL)
        clip_play(g_audioFilePlayer, 0);
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeStop(JNIEnv *env, jobject thiz)
{
    if (g_audioFilePlayer != NULL) {
        clip_halt(g_audioFilePlayer);
        g_audioFilePlayer->positionMs = 0;
    }
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativePause(JNIEnv *env, jobject thiz)
{
    if (g_audioFilePlayer != NULL)
        clip_halt(g_audioFilePlayer);
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeResume(JNIEnv *env, jobject thiz)
{
    if (g_audioFilePlayer != NULL && !g_audioFilePlayer->startedAt)
        clip_play(g_audioFilePlayer, g_audioFilePlayer->positionMs);
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeSeek(JNIEnv *env, jobject thiz, jlong targetMs)
{
    if (g_audioFilePlayer == NULL)
        return;
    if (g_audioFilePlayer->startedAt) {
        clip_play(g_audioFilePlayer, (int)targetMs);
    } else {
        g_audioFilePlayer->positionMs = targetMs < g_audioFilePlayer->lengthMs ? (int)targetMs : g_audioFilePlayer->lengthMs;
    }
}

/* With no audio device, volume, feedback and equalizer have nothing to act on. */
JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeSetPlayerVolume(JNIEnv *env, jobject thiz, jlong volume)
{
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeSetFeedBackToMicMode(JNIEnv *env, jobject thiz, jlong mode)
{
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeEnableEqualizer(JNIEnv *env, jobject thiz, jboolean enable)
{
}

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeGetTotalPlayLengthMS(JNIEnv *env, jobject thiz)
{
    return g_audioFilePlayer == NULL ? 0 : g_audioFilePlayer->lengthMs;
}

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_AudioFilePlayer_nativeGetCurrentPlayTimeMS(JNIEnv *env, jobject thiz)
{
    if (g_audioFilePlayer == NULL)
        return 0;
    pthread_mutex_lock(&g_audioFilePlayer->lock);
    int position = clip_position(g_audioFilePlayer);
    pthread_mutex_unlock(&g_audioFilePlayer->lock);
    return position;
}

/* ---------------------------------------------------------------- AudioProcessing */

static jboolean g_aec = JNI_FALSE, g_ans = JNI_FALSE, g_agc = JNI_FALSE, g_vad = JNI_FALSE, g_highPass = JNI_FALSE;

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_voice_AudioProcessing_IsEnableAec(JNIEnv *env, jclass clazz)
{
    return g_aec;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_voice_AudioProcessing_IsEnableAns(JNIEnv *env, jclass clazz)
{
    return g_ans;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_voice_AudioProcessing_IsEnableAgc(JNIEnv *env, jclass clazz)
{
    return g_agc;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_voice_AudioProcessing_IsEnableVad(JNIEnv *env, jclass clazz)
{
    return g_vad;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_voice_AudioProcessing_IsEnableHP(JNIEnv *env, jclass clazz)
{
    return g_highPass;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_voice_AudioProcessing_SetAecStatus(JNIEnv *env, jclass clazz, jboolean enable, jint mode)
{
    g_aec = enable;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_voice_AudioProcessing_SetAnsStatus(JNIEnv *env, jclass clazz, jboolean enable, jint mode)
{
    g_ans = enable;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_voice_AudioProcessing_SetAgcStatus(JNIEnv *env, jclass clazz, jboolean enable, jint mode)
{
    g_agc = enable;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_voice_AudioProcessing_SetVadStatus(JNIEnv *env, jclass clazz, jboolean enable)
{
    g_vad = enable;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_voice_AudioProcessing_SetHPStatus(JNIEnv *env, jclass clazz, jboolean enable)
{
    g_highPass = enable;
    return 0;
}

/* ------------------------------------------------- the session's speaker and effects */

#define STREAM_VOICE_CALL 0

static int g_speakerVolume = 0;
static jboolean g_loudspeaker = JNI_FALSE;
static FILE *g_audioSaver = NULL;

typedef struct {
    jboolean playBackMode, reverb, voiceChanger, newAec;
    jint virtualMicVolume, reverbMode, voiceChangeSemitone;
} Effects;

static Effects g_effects;

/* The device's largest voice call volume, from the AudioManager of the audio device's Context. */
JNIEXPORT jint JNICALL Java_com_zalsaza_live_ChannelSession_NativeGetSpeakerVolumeRange(JNIEnv *env, jobject thiz)
{
    if (g_audioDevice == NULL)
        return 0;
    jclass contextClass = (*env)->GetObjectClass(env, g_audioDevice);
    jmethodID getService = (*env)->GetMethodID(env, contextClass, "getSystemService", "(Ljava/lang/String;)Ljava/lang/Object;");
    jobject audioManager = (*env)->CallObjectMethod(env, g_audioDevice, getService, (*env)->NewStringUTF(env, "audio"));
    if (audioManager == NULL)
        return 0;
    jmethodID maxVolume = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, audioManager), "getStreamMaxVolume", "(I)I");
    return (*env)->CallIntMethod(env, audioManager, maxVolume, STREAM_VOICE_CALL);
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_ChannelSession_NativeSetSpeakerVolume(JNIEnv *env, jobject thiz, jint volume)
{
    if (volume < 0 || volume > Java_com_zalsaza_live_ChannelSession_NativeGetSpeakerVolumeRange(env, thiz))
        return JNI_FALSE;
    g_speakerVolume = volume;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_ChannelSession_NativeGetSpeakerVolume(JNIEnv *env, jobject thiz)
{
    return g_speakerVolume;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_ChannelSession_NativeSetLoudspeakerStatus(JNIEnv *env, jobject thiz, jboolean enable)
{
    g_loudspeaker = enable;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_ChannelSession_NativeGetLoudspeakerStatus(JNIEnv *env, jobject thiz)
{
    return g_loudspeaker;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_ChannelSession_NativeSetPlayBackModeOn(JNIEnv *env, jobject thiz, jboolean on)
{
    g_effects.playBackMode = on;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_ChannelSession_NativeEnableReverb(JNIEnv *env, jobject thiz, jboolean enable)
{
    g_effects.reverb = enable;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_ChannelSession_NativeEnableVoiceChanger(JNIEnv *env, jobject thiz, jboolean enable)
{
    g_effects.voiceChanger = enable;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_ChannelSession_NativeSetVirtualMicVolume(JNIEnv *env, jobject thiz, jint volume)
{
    g_effects.virtualMicVolume = volume;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_ChannelSession_NativeSetReverbMode(JNIEnv *env, jobject thiz, jint mode)
{
    g_effects.reverbMode = mode;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_ChannelSession_NativeSetVoiceChangeSemitone(JNIEnv *env, jobject thiz, jint semitone)
{
    g_effects.voiceChangeSemitone = semitone;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_YCMedia_NativeSetNewAecOn(JNIEnv *env, jclass clazz, jboolean on)
{
    g_effects.newAec = on;
}

/* The effects go back to their defaults, the new AEC setting included. */
JNIEXPORT void JNICALL Java_com_zalsaza_live_YCMedia_NativeAudioEngineReset(JNIEnv *env, jobject thiz)
{
    memset(&g_effects, 0, sizeof(g_effects));
}

/* The saver keeps what the speaker plays; with no audio device its file stays empty. */
JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_ChannelSession_NativeStartAudioSaver(JNIEnv *env, jobject thiz, jstring fileName)
{
    if (fileName == NULL || g_audioSaver != NULL)
        return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    g_audioSaver = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return g_audioSaver != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_ChannelSession_NativeStopAudioSaver(JNIEnv *env, jobject thiz)
{
    if (g_audioSaver == NULL)
        return JNI_FALSE;
    fclose(g_audioSaver);
    g_audioSaver = NULL;
    return JNI_TRUE;
}
