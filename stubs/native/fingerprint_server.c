/*
 * Stand-in for the device's fingerprint sensor library, libfingerprint_server (a device: not
 * rebuilt), behind com.elnovex.secureman.FingerService's natives.
 *
 * The sensor is a file: the setting "fingerprint.stub.swipe" (a system property) names the file that
 * holds the next swipe. A waiting verify or enrol takes the swipe when the file appears and deletes
 * it. A swipe shorter than a template (2048 bytes) is a low-quality image. A swipe matches a
 * template when at least 90 of each 100 bytes are equal. Events reach FingerService through
 * onFingerPrintReport with the ATW_EV_* codes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FINGER_SIZE 2048
#define EV_TEMPLATE_ADD 0x04
#define EV_MATCH_FAILURE 0x06
#define EV_ENROLL_SUCCESSFUL 0x07
#define EV_VERIFY_SUCCESSFUL 0x09
#define EV_IMAGE_QUAL_LOW 0x0c
#define EV_RECON_ACTIVE 0x10

static volatile int stopped;

static void report(JNIEnv *env, jobject self, int msg)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onFingerPrintReport", "(III)V");
    if (mid != NULL)
        (*env)->CallVoidMethod(env, self, mid, msg, 0, 0);
}

/* The swipe file's path from the setting, or 0 when none is set. */
static int swipe_path(JNIEnv *env, char *path, size_t size)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "fingerprint.stub.swipe");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (value == NULL)
        return 0;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(path, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

/* Waits for the next swipe; returns its length (-1 when stopped) and its bytes in out. */
static int next_swipe(JNIEnv *env, unsigned char *out)
{
    char path[1024];
    while (!stopped) {
        FILE *f;
        if (swipe_path(env, path, sizeof path) && (f = fopen(path, "rb")) != NULL) {
            int n = (int) fread(out, 1, FINGER_SIZE, f);
            fclose(f);
            unlink(path);
            return n;
        }
        usleep(10000);
    }
    return -1;
}

static int matches(const unsigned char *a, const unsigned char *b)
{
    int same = 0;
    for (int i = 0; i < FINGER_SIZE; i++)
        same += a[i] == b[i];
    return same * 10 >= FINGER_SIZE * 9;
}

/* A stop made before init still holds, so a check stopped as it starts takes no swipe. */
JNIEXPORT jint JNICALL Java_com_elnovex_secureman_FingerService_nativeInit(JNIEnv *env, jobject self)
{
    return 0;
}

/* The check has ended: the stop is cleared for the next one; no event is reported. */
JNIEXPORT jint JNICALL Java_com_elnovex_secureman_FingerService_nativeDeinit(JNIEnv *env, jobject self)
{
    stopped = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elnovex_secureman_FingerService_nativeStop(JNIEnv *env, jobject self)
{
    stopped = 1;
    return 0;
}

/* Blocks until a swipe matches one of the templates (0) or the sensor is stopped (-1). */
JNIEXPORT jint JNICALL Java_com_elnovex_secureman_FingerService_nativeVerify(JNIEnv *env, jobject self, jbyteArray fingers)
{
    unsigned char swipe[FINGER_SIZE];
    jsize total = (*env)->GetArrayLength(env, fingers);
    for (;;) {
        int n = next_swipe(env, swipe);
        if (n < 0)
            return -1;
        report(env, self, EV_RECON_ACTIVE);
        if (n < FINGER_SIZE) {
            report(env, self, EV_IMAGE_QUAL_LOW);
            continue;
        }
        jbyte *all = (*env)->GetByteArrayElements(env, fingers, NULL);
        int found = 0;
        for (jsize off = 0; off + FINGER_SIZE <= total && !found; off += FINGER_SIZE)
            found = matches(swipe, (unsigned char *) all + off);
        (*env)->ReleaseByteArrayElements(env, fingers, all, JNI_ABORT);
        if (found) {
            report(env, self, EV_VERIFY_SUCCESSFUL);
            return 0;
        }
        report(env, self, EV_MATCH_FAILURE);
    }
}

/* Blocks until a good swipe is taken into the template (0) or the sensor is stopped (-1). */
JNIEXPORT jint JNICALL Java_com_elnovex_secureman_FingerService_nativeEnroll(JNIEnv *env, jobject self, jbyteArray finger)
{
    unsigned char swipe[FINGER_SIZE];
    for (;;) {
        int n = next_swipe(env, swipe);
        if (n < 0)
            return -1;
        report(env, self, EV_RECON_ACTIVE);
        if (n < FINGER_SIZE || (*env)->GetArrayLength(env, finger) < FINGER_SIZE) {
            report(env, self, EV_IMAGE_QUAL_LOW);
            continue;
        }
        (*env)->SetByteArrayRegion(env, finger, 0, FINGER_SIZE, (jbyte *) swipe);
        report(env, self, EV_TEMPLATE_ADD);
        report(env, self, EV_ENROLL_SUCCESSFUL);
        return 0;
    }
}
