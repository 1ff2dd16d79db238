/*
 * Stand-in for the media engine's native libraries: what the stand-in's files share. It reads
 * the bytes that MediaInvoke marshals (little-endian, a 32-bit length before byte arrays).
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>
#include <stdint.h>

typedef struct {
    const unsigned char *data;
    int length;
    int pos;
} Reader;

static inline int32_t rd_int(Reader *r)
{
    int32_t v = 0;
    if (r->pos + 4 <= r->length)
        v = (int32_t)((uint32_t)r->data[r->pos] | (uint32_t)r->data[r->pos + 1] << 8
            | (uint32_t)r->data[r->pos + 2] << 16 | (uint32_t)r->data[r->pos + 3] << 24);
    r->pos += 4;
    return v;
}

static inline int64_t rd_int64(Reader *r)
{
    uint32_t low = (uint32_t)rd_int(r);
    return (int64_t)((uint64_t)(uint32_t)rd_int(r) << 32 | low);
}

static inline int rd_bool(Reader *r)
{
    int v = r->pos < r->length ? r->data[r->pos] != 0 : 0;
    r->pos += 1;
    return v;
}

/* The bytes after a 32-bit length; *size is set to the length that is really there. */
static inline const unsigned char *rd_bytes32(Reader *r, int *size)
{
    int n = rd_int(r);
    if (n < 0 || r->pos + n > r->length)
        n = 0;
    *size = n;
    r->pos += n;
    return r->data + r->pos - n;
}

/* The CameraClient of the latest Initialize, which the session drives (camera.c). */
extern jobject g_camera;

/* The Context handed in by MediaInterface for the audio device (session.c). */
extern jobject g_audioDevice;

#endif
