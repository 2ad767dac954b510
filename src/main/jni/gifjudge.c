/*
 * libgifjudge: the native part of com.iqiyi.lemon.service.GifJudge, which finds bursts among the
 * photos of a batch for GifGenerateService.
 *
 * getGifs(paths, type, cycleNum, nSkips): with type HISTCMP (0) each picture, read through
 * BitmapFactory and Bitmap.getPixels (JNI calls back into the Java side), is reduced to a colour
 * histogram (4 bins per channel) of every nSkips-th pixel of every nSkips-th row of the picture
 * decoded at most 640 pixels long; consecutive pictures whose histograms correlate at least
 * SIMILAR are in one group, and every group of at least cycleNum pictures comes back as an array
 * of its paths, in the order given. A picture that can't be read ends the group before it. Other
 * types give no groups.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define HISTCMP 0
#define BINS 64
#define MAX_SIDE 640
#define SIMILAR 0.9

/* Reads the picture at path into a normalised histogram; 0 when it can't be read. */
static int readHistogram(JNIEnv *env, jstring path, int step, double *hist) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jclass optionsClass = (*env)->FindClass(env, "android/graphics/BitmapFactory$Options");
    jmethodID decodeFile = (*env)->GetStaticMethodID(env, factory, "decodeFile",
            "(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
    jobject options = (*env)->NewObject(env, optionsClass, (*env)->GetMethodID(env, optionsClass, "<init>", "()V"));
    jfieldID justBounds = (*env)->GetFieldID(env, optionsClass, "inJustDecodeBounds", "Z");
    jfieldID sampleSize = (*env)->GetFieldID(env, optionsClass, "inSampleSize", "I");
    jfieldID outWidth = (*env)->GetFieldID(env, optionsClass, "outWidth", "I");
    jfieldID outHeight = (*env)->GetFieldID(env, optionsClass, "outHeight", "I");

    (*env)->SetBooleanField(env, options, justBounds, JNI_TRUE);
    (*env)->CallStaticObjectMethod(env, factory, decodeFile, path, options);
    int longer = (*env)->GetIntField(env, options, outWidth);
    int height = (*env)->GetIntField(env, options, outHeight);
    if (height > longer) {
        longer = height;
    }
    int sample = 1;
    while (longer / sample > MAX_SIDE) {
        sample *= 2;
    }
    (*env)->SetBooleanField(env, options, justBounds, JNI_FALSE);
    (*env)->SetIntField(env, options, sampleSize, sample);
    jobject bitmap = (*env)->CallStaticObjectMethod(env, factory, decodeFile, path, options);
    if ((*env)->ExceptionCheck(env) || bitmap == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }

    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    int width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jintArray row = (*env)->NewIntArray(env, width);
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    long count = 0;
    for (int i = 0; i < BINS; i++) {
        hist[i] = 0;
    }
    for (int y = 0; y < height && !(*env)->ExceptionCheck(env); y += step) {
        (*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, width, 0, y, width, 1);
        jint *pixels = (*env)->GetIntArrayElements(env, row, NULL);
        for (int x = 0; x < width; x += step) {
            unsigned int argb = (unsigned int) pixels[x];
            hist[(argb >> 22 & 3) << 4 | (argb >> 14 & 3) << 2 | (argb >> 6 & 3)]++;
            count++;
        }
        (*env)->ReleaseIntArrayElements(env, row, pixels, JNI_ABORT);
    }
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "recycle", "()V"));
    if ((*env)->ExceptionCheck(env) || count == 0) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    for (int i = 0; i < BINS; i++) {
        hist[i] /= count;
    }
    return 1;
}

static int histogram(JNIEnv *env, jstring path, int step, double *hist) {
    if ((*env)->PushLocalFrame(env, 32) != 0) {
        return 0;
    }
    int read = readHistogram(env, path, step, hist);
    (*env)->PopLocalFrame(env, NULL);
    return read;
}

/* The correlation of two histograms, as OpenCV's HISTCMP_CORREL: 1 for the same colours. */
static double correlation(const double *a, const double *b) {
    double meanA = 0, meanB = 0, ab = 0, aa = 0, bb = 0;
    for (int i = 0; i < BINS; i++) {
        meanA += a[i] / BINS;
        meanB += b[i] / BINS;
    }
    for (int i = 0; i < BINS; i++) {
        ab += (a[i] - meanA) * (b[i] - meanB);
        aa += (a[i] - meanA) * (a[i] - meanA);
        bb += (b[i] - meanB) * (b[i] - meanB);
    }
    return aa * bb > 0 ? ab / sqrt(aa * bb) : (aa == bb ? 1 : 0);
}

/* Adds the paths from..to-1 as one group when it holds at least min of them. */
static void addGroup(JNIEnv *env, jobjectArray paths, int from, int to, int min, jobject list, jmethodID add) {
    if (to - from < min || to - from < 1) {
        return;
    }
    jobjectArray group = (*env)->NewObjectArray(env, to - from, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = from; i < to; i++) {
        jobject path = (*env)->GetObjectArrayElement(env, paths, i);
        (*env)->SetObjectArrayElement(env, group, i - from, path);
        (*env)->DeleteLocalRef(env, path);
    }
    (*env)->CallBooleanMethod(env, list, add, group);
    (*env)->DeleteLocalRef(env, group);
}

JNIEXPORT jobjectArray JNICALL
Java_com_iqiyi_lemon_service_GifJudge_getGifs(JNIEnv *env, jobject thiz, jobjectArray paths, jint type, jint cycleNum, jint nSkips) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    int n = paths == NULL || type != HISTCMP ? 0 : (*env)->GetArrayLength(env, paths);
    double *hists = malloc(sizeof(double) * BINS * (n > 0 ? n : 1));
    int start = 0;
    for (int i = 0; i < n; i++) {
        jobject path = (*env)->GetObjectArrayElement(env, paths, i);
        int read = path != NULL && histogram(env, (jstring) path, nSkips > 0 ? nSkips : 1, hists + i * BINS);
        (*env)->DeleteLocalRef(env, path);
        if (!read) {
            addGroup(env, paths, start, i, cycleNum, list, add);
            start = i + 1;
        } else if (i > start && correlation(hists + (i - 1) * BINS, hists + i * BINS) < SIMILAR) {
            addGroup(env, paths, start, i, cycleNum, list, add);
            start = i;
        }
    }
    addGroup(env, paths, start, n, cycleNum, list, add);
    free(hists);
    return (jobjectArray) (*env)->CallObjectMethod(env, list,
            (*env)->GetMethodID(env, listClass, "toArray", "()[Ljava/lang/Object;"));
}
