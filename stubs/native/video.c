/*
 * Stand-in for the media engine's native libraries: the video-side natives (render frame
 * buffers and remote video views). It carries no media: a view or buffer keeps the stream it
 * is linked to, and no frame ever arrives from a network.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jlong userGroupId;
    jlong streamId;
    int linked;
} Link;

static jint link_to(Link *link, jlong userGroupId, jlong streamId)
{
    if (link == NULL)
        return -1;
    link->userGroupId = userGroupId;
    link->streamId = streamId;
    link->linked = 1;
    return 0;
}

static jint unlink_from(Link *link, jlong userGroupId, jlong streamId)
{
    if (link == NULL || !link->linked || link->userGroupId != userGroupId || link->streamId != streamId)
        return -1;
    link->linked = 0;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_zalsaza_live_video_RenderFrameBuffer_createRenderFrameBufferContext(JNIEnv *env, jobject thiz, jboolean gpuConvert)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Link));
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_video_RenderFrameBuffer_linkToVideoStream(JNIEnv *env, jobject thiz, jlong ctx, jlong userGroupId, jlong streamId)
{
    return link_to((Link *)(intptr_t)ctx, userGroupId, streamId);
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_video_RenderFrameBuffer_unLinkFromVideoStream(JNIEnv *env, jobject thiz, jlong ctx, jlong userGroupId, jlong streamId)
{
    return unlink_from((Link *)(intptr_t)ctx, userGroupId, streamId);
}

/* No stream reaches the stand-in, so there is never a new frame to render. */
JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_video_RenderFrameBuffer_renderFrame(JNIEnv *env, jobject thiz, jlong ctx)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_video_RenderFrameBuffer_release(JNIEnv *env, jobject thiz, jlong ctx)
{
    free((Link *)(intptr_t)ctx);
}

/* A remote video view keeps only its link: no picture ever reaches it. */
JNIEXPORT jlong JNICALL Java_com_zalsaza_live_video_YCVideoView_CreateView(JNIEnv *env, jobject thiz, jint width, jint height, jboolean useCanvas)
{
    return (jlong)(intptr_t)calloc(1, sizeof(Link));
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_video_YCVideoView_ReleaseView(JNIEnv *env, jobject thiz, jlong ctx)
{
    free((Link *)(intptr_t)ctx);
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_video_YCVideoView_ChangeSurface(JNIEnv *env, jobject thiz, jlong ctx, jobject surface)
{
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_video_YCVideoView_SetSurfaceState(JNIEnv *env, jobject thiz, jlong ctx, jint state)
{
}

JNIEXPORT void JNICALL Java_com_zalsaza_live_video_YCVideoView_ChangeFrame(JNIEnv *env, jobject thiz, jlong ctx, jint x, jint y, jint width, jint height)
{
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_video_YCVideoView_SetScaleMode(JNIEnv *env, jobject thiz, jlong ctx, jint scaleMode)
{
    return ctx != 0;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_video_YCVideoView_SetRotageAngle(JNIEnv *env, jobject thiz, jlong ctx, jint rotateAngle)
{
    return ctx != 0;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_video_YCVideoView_SetClearColor(JNIEnv *env, jobject thiz, jlong ctx, jbyte r, jbyte g, jbyte b)
{
    return ctx != 0;
}

JNIEXPORT jboolean JNICALL Java_com_zalsaza_live_video_YCVideoView_IsLinkToVideoStream(JNIEnv *env, jobject thiz, jlong ctx, jlong userGroupId, jlong streamId)
{
    Link *link = (Link *)(intptr_t)ctx;
    return link != NULL && link->linked && link->userGroupId == userGroupId && link->streamId == streamId;
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_video_YCVideoView_LinkToVideoStream(JNIEnv *env, jobject thiz, jlong ctx, jlong userGroupId, jlong streamId)
{
    return link_to((Link *)(intptr_t)ctx, userGroupId, streamId);
}

JNIEXPORT jint JNICALL Java_com_zalsaza_live_video_YCVideoView_UnlinkFromVideoStream(JNIEnv *env, jobject thiz, jlong ctx, jlong userGroupId, jlong streamId)
{
    return unlink_from((Link *)(intptr_t)ctx, userGroupId, streamId);
}

JNIEXPORT jbyteArray JNICALL Java_com_zalsaza_live_video_YCVideoView_GetCurrentPictureData(JNIEnv *env, jobject thiz, jlong ctx)
{
    return NULL;
}
