/*
 * Stand-in for the media engine's native libraries: the media library handle and the channel
 * session. It keeps what the Java side sets through HandleInvokeEvent and answers queries from
 * it, and drives the camera client as the engine would. It has no network: events that only a
 * server could cause are never sent.
 */
#include <stdlib.h>
#include "engine.h"

#define STANDIN_SDK_VERSION 1
#define MAX_CONFIGS 64
#define MAX_VIEWS 32
#define CONFIG_VIDEO_HARDWARE_ENCODE 122

typedef struct {
    jobject session;        /* the ChannelSession, for callbacks */
    int micOpened;
    int voiceEnabled;
    int width;
    int height;
    int bitrate;
    int frameRate;
    int cameraType;
    int configKeys[MAX_CONFIGS];
    int configValues[MAX_CONFIGS];
    int configCount;
    jlong views[MAX_VIEWS];     /* registered video views and render frame buffers */
} Session;

static jobject g_mediaInterface = NULL;
jobject g_audioDevice = NULL;

static void set_config(Session *s, int key, int value)
{
    for (int i = 0; i < s->configCount; i++) {
        if (s->configKeys[i] == key) {
            s->configValues[i] = value;
            return;
        }
    }
    if (s->configCount < MAX_CONFIGS) {
        s->configKeys[s->configCount] = key;
        s->configValues[s->configCount++] = value;
    }
}

static int get_config(Session *s, int key, int defaultValue)
{
    for (int i = 0; i < s->configCount; i++) {
        if (s->configKeys[i] == key)
            return s->configValues[i];
    }
    return defaultValue;
}

/* Adds a view's context, or removes it; 1 when it was done. */
static int register_view(Session *s, jlong view, int add)
{
    int free_slot = -1;
    for (int i = 0; i < MAX_VIEWS; i++) {
        if (view != 0 && s->views[i] == view) {
            if (!add)
                s->views[i] = 0;
            return !add;
        }
        if (s->views[i] == 0 && free_slot < 0)
            free_slot = i;
    }
    if (!add || view == 0 || free_slot < 0)
        return 0;
    s->views[free_slot] = view;
    return 1;
}

/* A method of the camera client, or NULL when there is no camera. */
static jmethodID camera_method(JNIEnv *env, const char *name, const char *sig)
{
    if (g_camera == NULL)
        return NULL;
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g_camera), name, sig);
}

static void camera_call(JNIEnv *env, const char *name)
{
    jmethodID method = camera_method(env, name, "()V");
    if (method != NULL)
        (*env)->CallVoidMethod(env, g_camera, method);
}

static void start_camera(JNIEnv *env, Session *s)
{
    jmethodID start = camera_method(env, "startCamera", "(IIIIII)V");
    if (start != NULL)
        (*env)->CallVoidMethod(env, g_camera, start, s->cameraType, s->width, s->height, s->frameRate, s->bitrate,
            get_config(s, CONFIG_VIDEO_HARDWARE_ENCODE, 0) == 1 ? 1 : 0);
}

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_ChannelSession_HandleInvokeEvent(JNIEnv *env, jobject thiz, jlong ctx, jint evtType, jbyteArray evtData)
{
    Session *s = (Session *)(intptr_t)ctx;
    jlong ret = 1;
    Reader r = {NULL, 0, 4};    /* the payload starts with the event type again */
    jbyte *bytes = NULL;
    if (evtData != NULL) {
        r.length = (*env)->GetArrayLength(env, evtData);
        bytes = (*env)->GetByteArrayElements(env, evtData, NULL);
        r.data = (const unsigned char *)bytes;
    }

    if (evtType == 1) {                     /* create */
        s = calloc(1, sizeof(Session));
        s->session = (*env)->NewGlobalRef(env, thiz);
        s->voiceEnabled = 1;
        ret = (jlong)(intptr_t)s;
    } else if (s == NULL) {
        ret = 0;
    } else {
        switch (evtType) {
        case 2:                             /* release */
            (*env)->DeleteGlobalRef(env, s->session);
            free(s);
            break;
        case 6:                             /* switch channel voice */
            s->voiceEnabled = rd_bool(&r);
            break;
        case 7:
            ret = s->voiceEnabled;
            break;
        case 8:
            s->micOpened = 1;
            break;
        case 9:
            s->micOpened = 0;
            break;
        case 10:
            ret = s->micOpened;
            break;
        case 101:                           /* add view */
        case 301:                           /* add render frame buffer */
            ret = register_view(s, rd_int64(&r), 1);
            break;
        case 102:
        case 302:
            ret = register_view(s, rd_int64(&r), 0);
            break;
        case 201: {                         /* watermark */
            int size;
            const unsigned char *rgba = rd_bytes32(&r, &size);
            int width = rd_int(&r), height = rd_int(&r), offsetX = rd_int(&r), offsetY = rd_int(&r);
            int origin = rd_int(&r);
            jbyteArray array = (*env)->NewByteArray(env, size);
            (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *)rgba);
            jmethodID setWaterMark = camera_method(env, "setWaterMark", "([BIIIII)I");
            if (setWaterMark != NULL)
                (*env)->CallIntMethod(env, g_camera, setWaterMark, array, width, height, offsetX, offsetY, origin);
            break;
        }
        case 202:                           /* video live open */
            rd_int(&r);                     /* record quality */
            rd_int64(&r);                   /* view context */
            s->width = rd_int(&r);
            s->height = rd_int(&r);
            s->frameRate = rd_int(&r);
            s->bitrate = rd_int(&r);
            rd_int(&r);                     /* encode preset */
            rd_int(&r);                     /* capture orientation */
            s->cameraType = rd_int(&r);
            start_camera(env, s);
            break;
        case 203:                           /* video live close */
            camera_call(env, "stopCamera");
            break;
        case 204:
            camera_call(env, "startVideoEncoder");
            break;
        case 205:
            camera_call(env, "stopVideoEncoder");
            break;
        case 206:                           /* switch camera */
            s->cameraType = rd_bool(&r) ? 1 : 0;
            camera_call(env, "stopCamera");
            start_camera(env, s);
            break;
        case 209:                           /* code rate */
        case 413: {                         /* bitrate */
            s->bitrate = rd_int(&r);
            jmethodID setTargetBitrate = camera_method(env, "setTargetBitrate", "(I)I");
            if (setTargetBitrate != NULL)
                (*env)->CallIntMethod(env, g_camera, setTargetBitrate, s->bitrate);
            break;
        }
        case 306: {                         /* get common config */
            int key = rd_int(&r);
            ret = get_config(s, key, rd_int(&r));
            break;
        }
        case 328: {                         /* set configs */
            rd_int(&r);                     /* app id */
            int count = rd_int(&r);
            for (int i = 0; i < count && r.pos < r.length; i++) {
                int key = rd_int(&r);
                set_config(s, key, rd_int(&r));
            }
            break;
        }
        case 401:                           /* encoded video live start */
            rd_int(&r);                     /* app id */
            rd_int(&r);                     /* encode type */
            rd_int(&r);                     /* room type */
            rd_int(&r);                     /* width and height */
            rd_int(&r);
            s->frameRate = rd_int(&r);
            s->bitrate = rd_int(&r);
            break;
        case 409:
            ret = s->bitrate;
            break;
        case 410:
            ret = s->frameRate;
            break;
        default:
            break;
        }
    }

    if (bytes != NULL)
        (*env)->ReleaseByteArrayElements(env, evtData, bytes, JNI_ABORT);
    return ret;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_ChannelSession_NativeSetVADEnable(JNIEnv *env, jobject thiz, jboolean enable)
{
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_MediaInterface_NativeSetAndroidAudioDeviceObjects(JNIEnv *env, jobject thiz, jobject context)
{
    if (g_audioDevice != NULL)
        (*env)->DeleteGlobalRef(env, g_audioDevice);
    g_audioDevice = context != NULL ? (*env)->NewGlobalRef(env, context) : NULL;
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_MediaInterface_InitMediaLibrary(JNIEnv *env, jobject thiz, jint platformVersion,
    jbyteArray libraryPath, jbyteArray logPath)
{
    if (g_mediaInterface == NULL)
        g_mediaInterface = (*env)->NewGlobalRef(env, thiz);
    return (jlong)(intptr_t)g_mediaInterface;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_MediaInterface_DeinitMediaLibrary(JNIEnv *env, jobject thiz)
{
    if (g_mediaInterface == NULL)
        return -1;
    (*env)->DeleteGlobalRef(env, g_mediaInterface);
    g_mediaInterface = NULL;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_MediaInterface_HandleAppBecomeForeground(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_MediaInterface_HandleAppGotoBackground(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_MediaInterface_GetSdkVersion(JNIEnv *env, jclass clazz)
{
    return STANDIN_SDK_VERSION;
}
