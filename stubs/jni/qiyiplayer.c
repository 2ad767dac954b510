/*
 * libqiyiplayer: a plain stand-in for the video platform's native player SDK behind
 * com.iqiyi.lemon.service.player.QiyiCppVideoPlayerService and QiyiCppVideoPlayer (not to be had
 * here). The platform is not available: initialising the service answers Uninitialized, so its
 * initialise callbacks get false; a created player is only a number, whose calls all fail (false,
 * 0) and send no events.
 */
#include <jni.h>

#define SERVICE(name) Java_com_iqiyi_lemon_service_player_QiyiCppVideoPlayerService_##name
#define PLAYER(name) Java_com_iqiyi_lemon_service_player_QiyiCppVideoPlayer_##name

static jint players;

/* VideoPlayerService.Status.Uninitialized */
JNIEXPORT jint JNICALL SERVICE(QiyiInitPlayerService)(JNIEnv *env, jobject self, jstring params, jint ticket) { return 1; }

JNIEXPORT jint JNICALL SERVICE(CreateVideoPlayer)(JNIEnv *env, jobject self, jint category, jint ticket) { return players++; }

JNIEXPORT jboolean JNICALL PLAYER(PlayerInit)(JNIEnv *env, jobject self, jint category, jint id) { return JNI_FALSE; }
JNIEXPORT void JNICALL PLAYER(PlayerUninit)(JNIEnv *env, jobject self, jint category, jint id) { }
JNIEXPORT jboolean JNICALL PLAYER(PlayerSetSurface)(JNIEnv *env, jobject self, jint category, jint id, jobject surface) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(PlayerStart)(JNIEnv *env, jobject self, jint category, jint id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(PlayerStop)(JNIEnv *env, jobject self, jint category, jint id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(PlayerPause)(JNIEnv *env, jobject self, jint category, jint id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(PlayerResume)(JNIEnv *env, jobject self, jint category, jint id) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL PLAYER(PlayerGetDuration)(JNIEnv *env, jobject self, jint category, jint id) { return 0; }
JNIEXPORT jlong JNICALL PLAYER(PlayerGetCurrentPosition)(JNIEnv *env, jobject self, jint category, jint id) { return 0; }
JNIEXPORT jboolean JNICALL PLAYER(PlayerSeekTo)(JNIEnv *env, jobject self, jint category, jint id, jlong seek) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(PlayerWakeup)(JNIEnv *env, jobject self, jint category, jint id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(PlayerSleep)(JNIEnv *env, jobject self, jint category, jint id) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(QiyiPlayerPrepareVod)(JNIEnv *env, jobject self, jint category, jint id, jstring vid, jstring params) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL PLAYER(QiyiPlayerPrepareUrl)(JNIEnv *env, jobject self, jint category, jint id, jstring url) { return JNI_FALSE; }
