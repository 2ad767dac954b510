/*
 * libqiyigif: the native GIF writer behind com.iqiyi.lemon.giflib.GifEncoder.
 *
 * nativeBegin opens the file and writes the GIF89a header (looping forever); each frame is
 * reduced to at most 256 colours by median cut over a 5-bit-per-channel histogram and written
 * with its own colour table and the delay given to begin (in milliseconds); nativeEnd writes the
 * trailer and closes the file. The encoder's state lives in pointer[0].
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    FILE *file;
    int width;
    int height;
    int delay; /* hundredths of a second */
    int error;
    uint8_t *indices;
} GifWriter;

/* ---- colour reduction: median cut over 32x32x32 bins ---- */

#define BINS 32768

typedef struct {
    int lo[3], hi[3];
    long count;
} Box;

static int bin_of(uint32_t rgb) {
    return (int) ((((rgb >> 19) & 31) << 10) | (((rgb >> 11) & 31) << 5) | ((rgb >> 3) & 31));
}

static void shrink_box(Box *box, const uint32_t *hist) {
    int lo[3] = {31, 31, 31}, hi[3] = {0, 0, 0};
    long count = 0;
    for (int r = box->lo[0]; r <= box->hi[0]; r++)
        for (int g = box->lo[1]; g <= box->hi[1]; g++)
            for (int b = box->lo[2]; b <= box->hi[2]; b++) {
                uint32_t n = hist[(r << 10) | (g << 5) | b];
                if (!n) continue;
                count += n;
                if (r < lo[0]) lo[0] = r;
                if (r > hi[0]) hi[0] = r;
                if (g < lo[1]) lo[1] = g;
                if (g > hi[1]) hi[1] = g;
                if (b < lo[2]) lo[2] = b;
                if (b > hi[2]) hi[2] = b;
            }
    box->count = count;
    if (count) {
        memcpy(box->lo, lo, sizeof lo);
        memcpy(box->hi, hi, sizeof hi);
    }
}

/* Splits the box at the median of its longest side; returns 0 when it holds one bin. */
static int split_box(Box *box, Box *out, const uint32_t *hist) {
    int c = 0;
    for (int i = 1; i < 3; i++)
        if (box->hi[i] - box->lo[i] > box->hi[c] - box->lo[c]) c = i;
    if (box->hi[c] == box->lo[c]) return 0;
    long half = box->count / 2, sum = 0;
    int cut = box->lo[c];
    for (int v = box->lo[c]; v < box->hi[c]; v++) {
        Box slice = *box;
        slice.lo[c] = slice.hi[c] = v;
        shrink_box(&slice, hist);
        sum += slice.count;
        cut = v;
        if (sum >= half) break;
    }
    *out = *box;
    box->hi[c] = cut;
    out->lo[c] = cut + 1;
    shrink_box(box, hist);
    shrink_box(out, hist);
    return 1;
}

/* Fills palette (r,g,b triples) and maps every pixel to its index; returns the colour count. */
static int quantize(const uint32_t *rgb, int count, uint8_t *palette, uint8_t *indices) {
    uint32_t *hist = calloc(BINS, sizeof(uint32_t));
    int16_t *map = malloc(BINS * sizeof(int16_t));
    Box boxes[256];
    int n = 1;
    for (int i = 0; i < count; i++) hist[bin_of(rgb[i])]++;
    boxes[0].lo[0] = boxes[0].lo[1] = boxes[0].lo[2] = 0;
    boxes[0].hi[0] = boxes[0].hi[1] = boxes[0].hi[2] = 31;
    shrink_box(&boxes[0], hist);
    while (n < 256) {
        int best = -1;
        for (int i = 0; i < n; i++)
            if (boxes[i].count > 1 && (best < 0 || boxes[i].count > boxes[best].count)
                && (boxes[i].hi[0] > boxes[i].lo[0] || boxes[i].hi[1] > boxes[i].lo[1]
                    || boxes[i].hi[2] > boxes[i].lo[2]))
                best = i;
        if (best < 0 || !split_box(&boxes[best], &boxes[n], hist)) break;
        n++;
    }
    for (int i = 0; i < n; i++) {
        double sum[3] = {0, 0, 0};
        long total = 0;
        for (int r = boxes[i].lo[0]; r <= boxes[i].hi[0]; r++)
            for (int g = boxes[i].lo[1]; g <= boxes[i].hi[1]; g++)
                for (int b = boxes[i].lo[2]; b <= boxes[i].hi[2]; b++) {
                    int bin = (r << 10) | (g << 5) | b;
                    map[bin] = (int16_t) i;
                    if (!hist[bin]) continue;
                    sum[0] += (double) hist[bin] * r;
                    sum[1] += (double) hist[bin] * g;
                    sum[2] += (double) hist[bin] * b;
                    total += hist[bin];
                }
        for (int c = 0; c < 3; c++) {
            int v = total ? (int) (sum[c] / total * 8 + 4) : 0;
            palette[i * 3 + c] = (uint8_t) (v > 255 ? 255 : v);
        }
    }
    for (int i = 0; i < count; i++) indices[i] = (uint8_t) map[bin_of(rgb[i])];
    free(hist);
    free(map);
    return n;
}

/* ---- LZW with variable code size, in 255-byte sub-blocks ---- */

typedef struct {
    FILE *file;
    uint8_t block[255];
    int blockLen;
    uint32_t bits;
    int bitCount;
} BitWriter;

static void put_code(BitWriter *w, int code, int size) {
    w->bits |= (uint32_t) code << w->bitCount;
    w->bitCount += size;
    while (w->bitCount >= 8) {
        w->block[w->blockLen++] = (uint8_t) (w->bits & 0xff);
        w->bits >>= 8;
        w->bitCount -= 8;
        if (w->blockLen == 255) {
            fputc(255, w->file);
            fwrite(w->block, 1, 255, w->file);
            w->blockLen = 0;
        }
    }
}

#define HASH_SIZE 5003

static void write_lzw(FILE *file, const uint8_t *data, int count, int minCodeSize) {
    int clear = 1 << minCodeSize, eoi = clear + 1;
    int next = eoi + 1, size = minCodeSize + 1;
    int32_t *keys = malloc(HASH_SIZE * sizeof(int32_t));
    int16_t *codes = malloc(HASH_SIZE * sizeof(int16_t));
    BitWriter w = {file, {0}, 0, 0, 0};
    memset(keys, 0xff, HASH_SIZE * sizeof(int32_t));
    fputc(minCodeSize, file);
    put_code(&w, clear, size);
    int prefix = data[0];
    for (int i = 1; i < count; i++) {
        int c = data[i];
        int32_t key = (prefix << 8) | c;
        int h = (int) (((uint32_t) key * 2654435761u) % HASH_SIZE);
        while (keys[h] != -1 && keys[h] != key) h = (h + 1) % HASH_SIZE;
        if (keys[h] == key) {
            prefix = codes[h];
            continue;
        }
        put_code(&w, prefix, size);
        if (next < 4096) {
            if (next == (1 << size)) size++;
            keys[h] = key;
            codes[h] = (int16_t) next++;
        } else {
            put_code(&w, clear, size);
            memset(keys, 0xff, HASH_SIZE * sizeof(int32_t));
            next = eoi + 1;
            size = minCodeSize + 1;
        }
        prefix = c;
    }
    put_code(&w, prefix, size);
    /* the reader adds an entry for that last code too, and may widen its codes with it */
    if (next == (1 << size) && size < 12) size++;
    put_code(&w, eoi, size);
    if (w.bitCount > 0) put_code(&w, 0, 8 - w.bitCount);
    if (w.blockLen > 0) {
        fputc(w.blockLen, file);
        fwrite(w.block, 1, w.blockLen, file);
    }
    fputc(0, file);
    free(keys);
    free(codes);
}

/* ---- the GIF file ---- */

static void put_short(FILE *file, int v) {
    fputc(v & 0xff, file);
    fputc((v >> 8) & 0xff, file);
}

static int write_frame(GifWriter *gif, const uint32_t *rgb) {
    uint8_t palette[256 * 3];
    memset(palette, 0, sizeof palette);
    quantize(rgb, gif->width * gif->height, palette, gif->indices);
    FILE *f = gif->file;
    /* graphic control extension: no disposal, the delay, no transparency */
    fputc(0x21, f);
    fputc(0xf9, f);
    fputc(4, f);
    fputc(0x04, f);
    put_short(f, gif->delay);
    fputc(0, f);
    fputc(0, f);
    /* image descriptor with a local table of 256 colours */
    fputc(0x2c, f);
    put_short(f, 0);
    put_short(f, 0);
    put_short(f, gif->width);
    put_short(f, gif->height);
    fputc(0x87, f);
    fwrite(palette, 1, sizeof palette, f);
    write_lzw(f, gif->indices, gif->width * gif->height, 8);
    if (ferror(f)) gif->error = 1;
    return !gif->error;
}

static GifWriter *writer_of(JNIEnv *env, jlongArray pointer) {
    jlong value = 0;
    (*env)->GetLongArrayRegion(env, pointer, 0, 1, &value);
    return (GifWriter *) (intptr_t) value;
}

static void set_writer(JNIEnv *env, jlongArray pointer, GifWriter *gif) {
    jlong value = (jlong) (intptr_t) gif;
    (*env)->SetLongArrayRegion(env, pointer, 0, 1, &value);
}

JNIEXPORT jboolean JNICALL
Java_com_iqiyi_lemon_giflib_GifEncoder_nativeBegin(JNIEnv *env, jobject thiz, jlongArray pointer,
                                                   jstring path, jint width, jint height, jint delayMs) {
    if (path == NULL || width <= 0 || height <= 0 || width > 65535 || height > 65535) return JNI_FALSE;
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(cpath, "wb");
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (file == NULL) return JNI_FALSE;
    GifWriter *gif = calloc(1, sizeof(GifWriter));
    gif->file = file;
    gif->width = width;
    gif->height = height;
    gif->delay = (delayMs + 5) / 10;
    gif->indices = malloc((size_t) width * height);
    fwrite("GIF89a", 1, 6, file);
    put_short(file, width);
    put_short(file, height);
    fputc(0x70, file); /* no global table, 8 bits of colour resolution */
    fputc(0, file);
    fputc(0, file);
    /* loop forever */
    fputc(0x21, file);
    fputc(0xff, file);
    fputc(11, file);
    fwrite("NETSCAPE2.0", 1, 11, file);
    fputc(3, file);
    fputc(1, file);
    put_short(file, 0);
    fputc(0, file);
    set_writer(env, pointer, gif);
    return JNI_TRUE;
}

/* Pixels as glReadPixels gives them: RGBA bytes (an int reads A,B,G,R from the top), rows bottom-up. */
JNIEXPORT jboolean JNICALL
Java_com_iqiyi_lemon_giflib_GifEncoder_nativeWriteFrameABGRInvY(JNIEnv *env, jobject thiz,
                                                                jlongArray pointer, jintArray pixels) {
    GifWriter *gif = writer_of(env, pointer);
    if (gif == NULL) return JNI_FALSE;
    int w = gif->width, h = gif->height;
    jint *src = (*env)->GetIntArrayElements(env, pixels, NULL);
    uint32_t *rgb = malloc((size_t) w * h * sizeof(uint32_t));
    for (int y = 0; y < h; y++) {
        const uint8_t *row = (const uint8_t *) (src + (size_t) (h - 1 - y) * w);
        for (int x = 0; x < w; x++) {
            const uint8_t *p = row + x * 4;
            rgb[(size_t) y * w + x] = ((uint32_t) p[0] << 16) | ((uint32_t) p[1] << 8) | p[2];
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, src, JNI_ABORT);
    int ok = write_frame(gif, rgb);
    free(rgb);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Reads the bitmap through Bitmap.getPixels (ARGB ints, rows top-down). */
JNIEXPORT jboolean JNICALL
Java_com_iqiyi_lemon_giflib_GifEncoder_nativeWriteFrameARGBBitmap(JNIEnv *env, jobject thiz,
                                                                  jlongArray pointer, jobject bitmap) {
    GifWriter *gif = writer_of(env, pointer);
    if (gif == NULL || bitmap == NULL) return JNI_FALSE;
    int w = gif->width, h = gif->height;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (getPixels == NULL) return JNI_FALSE;
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return JNI_FALSE;
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->DeleteLocalRef(env, array);
        return JNI_FALSE;
    }
    uint32_t *rgb = malloc((size_t) w * h * sizeof(uint32_t));
    (*env)->GetIntArrayRegion(env, array, 0, w * h, (jint *) rgb);
    (*env)->DeleteLocalRef(env, array);
    for (size_t i = 0; i < (size_t) w * h; i++) rgb[i] &= 0xffffff;
    int ok = write_frame(gif, rgb);
    free(rgb);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_iqiyi_lemon_giflib_GifEncoder_nativeEnd(JNIEnv *env, jobject thiz, jlongArray pointer) {
    GifWriter *gif = writer_of(env, pointer);
    if (gif == NULL) return JNI_FALSE;
    fputc(0x3b, gif->file);
    int ok = !gif->error && !ferror(gif->file);
    if (fclose(gif->file) != 0) ok = 0;
    free(gif->indices);
    free(gif);
    set_writer(env, pointer, NULL);
    return ok ? JNI_TRUE : JNI_FALSE;
}
