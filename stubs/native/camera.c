/*
 * Stand-in for the media engine's native libraries: the capture side. It keeps the camera
 * client the session drives and takes the frames it pushes, which go nowhere since there is no
 * network; the pixel conversion and size maths are real.
 */
#include <stdlib.h>
#include "engine.h"

jobject g_camera = NULL;

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_video_CameraClient_Initialize(JNIEnv *env, jobject thiz, jint cpuCount)
{
    if (g_camera != NULL)
        (*env)->DeleteGlobalRef(env, g_camera);
    g_camera = (*env)->NewGlobalRef(env, thiz);
    return (jlong)(intptr_t)g_camera;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_video_CameraClient_Uninitialize(JNIEnv *env, jobject thiz, jlong ctx)
{
    if (g_camera != NULL && (jlong)(intptr_t)g_camera == ctx) {
        (*env)->DeleteGlobalRef(env, g_camera);
        g_camera = NULL;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_video_CameraClient_PushData(JNIEnv *env, jobject thiz, jlong ctx, jbyteArray data,
    jint length, jlong ts, jint width, jint height, jint rotate, jboolean isGpuImage)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_video_CameraClient_PushEncodedData(JNIEnv *env, jobject thiz, jlong ctx, jobject buffer,
    jint offset, jint length, jlong ts, jlong compositionTs, jint isSyncFrame)
{
    return 0;
}

/* The largest size of the source's aspect that fits into the destination. */
JNIEXPORT jobject JNICALL Java_com_zalsaza_live_video_CameraClient_CalcFitSize(JNIEnv *env, jclass clazz, jint srcWidth, jint srcHeight,
    jint dstWidth, jint dstHeight)
{
    jint width = dstWidth, height = dstHeight;
    if (srcWidth > 0 && srcHeight > 0) {
        if ((int64_t)srcWidth * dstHeight > (int64_t)dstWidth * srcHeight)
            height = (jint)((int64_t)dstWidth * srcHeight / srcWidth);
        else
            width = (jint)((int64_t)dstHeight * srcWidth / srcHeight);
    }
    jclass sizeClass = (*env)->FindClass(env, "com/zalsaza/live/video/CameraClient$Size");
    jmethodID ctor = (*env)->GetMethodID(env, sizeClass, "<init>", "(II)V");
    return (*env)->NewObject(env, sizeClass, ctor, width, height);
}

/* RGBA to planar I420 (BT.601, studio range); each chroma sample averages a 2x2 block. */
JNIEXPORT void JNICALL Java_com_zalsaza_live_gpuimage_adapter_DoublescreenRender_RBGAtoYUV(JNIEnv *env, jclass clazz, jbyteArray rgbaArray,
    jint w, jint h, jbyteArray yuvArray)
{
    if (w <= 0 || h <= 0 || (*env)->GetArrayLength(env, rgbaArray) < w * h * 4
            || (*env)->GetArrayLength(env, yuvArray) < w * h * 3 / 2)
        return;
    unsigned char *rgba = (unsigned char *)(*env)->GetByteArrayElements(env, rgbaArray, NULL);
    unsigned char *yuv = (unsigned char *)(*env)->GetByteArrayElements(env, yuvArray, NULL);
    unsigned char *uPlane = yuv + w * h;
    unsigned char *vPlane = uPlane + (w / 2) * (h / 2);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            const unsigned char *p = rgba + (y * w + x) * 4;
            yuv[y * w + x] = (unsigned char)(((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
        }
    }
    for (int y = 0; y + 1 < h; y += 2) {
        for (int x = 0; x + 1 < w; x += 2) {
            int r = 0, g = 0, b = 0;
            for (int dy = 0; dy < 2; dy++) {
                for (int dx = 0; dx < 2; dx++) {
                    const unsigned char *p = rgba + ((y + dy) * w + x + dx) * 4;
                    r += p[0];
                    g += p[1];
                    b += p[2];
                }
            }
            r /= 4;
            g /= 4;
            b /= 4;
            uPlane[(y / 2) * (w / 2) + x / 2] = (unsigned char)(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            vPlane[(y / 2) * (w / 2) + x / 2] = (unsigned char)(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
    (*env)->ReleaseByteArrayElements(env, rgbaArray, (jbyte *)rgba, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, yuvArray, (jbyte *)yuv, 0);
}
