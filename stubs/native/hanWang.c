/*
 * Stand-in for the handwriting recognition engine, libhanWang (outside code: not rebuilt), behind
 * the natives of com.elnovex.pennable.content.ink.impl.HanwangRecognizer$Engine.
 *
 * It recognizes by simple rules of its own. Strokes whose horizontal spans overlap or nearly touch
 * make one character. A character of one stroke is "o" when the stroke closes on itself, "-" when
 * it is flat, "1" when it is upright, "v" when it dips and rises again, else "s"; of two strokes,
 * "=" when both are flat, "x" when both slant, else "+"; of more strokes, "*". Each character also
 * has a list of candidates, the recognized one first; getCharCandidate gives them for segment 0,
 * all that was written.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CHARS 256

typedef struct {
    int count;
    jchar chars[MAX_CHARS];
    const char *candidates[MAX_CHARS];
    int completed;
} Engine;

typedef struct {
    float left, top, right, bottom;
    float x0, y0, x1, y1;   /* first and last point */
    float lowest;           /* the largest y, and where it lies as a share of the stroke */
    int lowestAt, n;
} Shape;

static void shape_of(JNIEnv *env, jfloatArray points, Shape *s)
{
    jsize len = (*env)->GetArrayLength(env, points);
    jfloat *p = (*env)->GetFloatArrayElements(env, points, NULL);
    s->n = len / 2;
    s->left = s->right = p[0];
    s->top = s->bottom = p[1];
    s->lowest = p[1];
    s->lowestAt = 0;
    for (int i = 0; i < s->n; i++) {
        float x = p[2 * i], y = p[2 * i + 1];
        if (x < s->left) s->left = x;
        if (x > s->right) s->right = x;
        if (y < s->top) s->top = y;
        if (y > s->bottom) s->bottom = y;
        if (y > s->lowest) { s->lowest = y; s->lowestAt = i; }
    }
    s->x0 = p[0]; s->y0 = p[1];
    s->x1 = p[2 * s->n - 2]; s->y1 = p[2 * s->n - 1];
    (*env)->ReleaseFloatArrayElements(env, points, p, JNI_ABORT);
}

static int flat(const Shape *s) { return (s->right - s->left) > 2.5f * (s->bottom - s->top); }
static int upright(const Shape *s) { return (s->bottom - s->top) > 2.5f * (s->right - s->left); }

static void classify(const Shape *group, int n, jchar *c, const char **candidates)
{
    if (n == 1) {
        const Shape *s = &group[0];
        float w = s->right - s->left, h = s->bottom - s->top;
        float diag = sqrtf(w * w + h * h);
        float gap = hypotf(s->x1 - s->x0, s->y1 - s->y0);
        if (s->n > 4 && gap < 0.25f * diag) { *c = 'o'; *candidates = "o0O"; }
        else if (flat(s)) { *c = '-'; *candidates = "-_~"; }
        else if (upright(s)) { *c = '1'; *candidates = "1l|"; }
        else if (s->lowestAt > 0 && s->lowestAt < s->n - 1 && s->lowest > s->y0 && s->lowest > s->y1) {
            *c = 'v'; *candidates = "vVu";
        } else { *c = 's'; *candidates = "s5S"; }
    } else if (n == 2) {
        if (flat(&group[0]) && flat(&group[1])) { *c = '='; *candidates = "=z2"; }
        else if (!flat(&group[0]) && !flat(&group[1]) && !upright(&group[0]) && !upright(&group[1])) {
            *c = 'x'; *candidates = "xXy";
        } else { *c = '+'; *candidates = "+tT"; }
    } else {
        *c = '*'; *candidates = "*#%";
    }
}

/* The engines, by handle - 1: the handle is a Java int, too small for a pointer. */
#define MAX_ENGINES 64
static Engine *engines[MAX_ENGINES];

JNIEXPORT jint JNICALL Java_com_elnovex_pennable_content_ink_impl_HanwangRecognizer_00024Engine_ctor(
        JNIEnv *env, jobject self, jobject service)
{
    for (int i = 0; i < MAX_ENGINES; i++) {
        if (engines[i] == NULL) {
            engines[i] = calloc(1, sizeof(Engine));
            return i + 1;
        }
    }
    return 0;
}

static Engine *engine_of(jint handle) { return engines[handle - 1]; }

JNIEXPORT void JNICALL Java_com_elnovex_pennable_content_ink_impl_HanwangRecognizer_00024Engine_destroy(
        JNIEnv *env, jobject self, jint handle)
{
    free(engines[handle - 1]);
    engines[handle - 1] = NULL;
}

JNIEXPORT void JNICALL Java_com_elnovex_pennable_content_ink_impl_HanwangRecognizer_00024Engine_start(
        JNIEnv *env, jobject self, jint handle, jobjectArray strokes)
{
    Engine *engine = engine_of(handle);
    engine->count = 0;
    engine->completed = 1;
    if (strokes == NULL) return;
    jsize n = (*env)->GetArrayLength(env, strokes);
    Shape *shapes = calloc(n > 0 ? n : 1, sizeof(Shape));
    int used = 0;
    for (jsize i = 0; i < n; i++) {
        jfloatArray points = (jfloatArray) (*env)->GetObjectArrayElement(env, strokes, i);
        if (points != NULL && (*env)->GetArrayLength(env, points) >= 2) {
            shape_of(env, points, &shapes[used++]);
        }
    }
    /* strokes in writing order; a stroke joins the character when it overlaps its span */
    int start = 0;
    while (start < used && engine->count < MAX_CHARS) {
        float right = shapes[start].right;
        float height = shapes[start].bottom - shapes[start].top;
        int end = start + 1;
        while (end < used) {
            float slack = 0.15f * (height > 10 ? height : 10);
            if (shapes[end].left > right + slack) break;
            if (shapes[end].right > right) right = shapes[end].right;
            end++;
        }
        classify(&shapes[start], end - start, &engine->chars[engine->count],
                 &engine->candidates[engine->count]);
        engine->count++;
        start = end;
    }
    free(shapes);
}

JNIEXPORT void JNICALL Java_com_elnovex_pennable_content_ink_impl_HanwangRecognizer_00024Engine_stop(
        JNIEnv *env, jobject self, jint handle)
{
    engine_of(handle)->count = 0;
    engine_of(handle)->completed = 0;
}

JNIEXPORT jint JNICALL Java_com_elnovex_pennable_content_ink_impl_HanwangRecognizer_00024Engine_recongizeCompleted(
        JNIEnv *env, jobject self, jint handle)
{
    return engine_of(handle)->completed;
}

JNIEXPORT jcharArray JNICALL Java_com_elnovex_pennable_content_ink_impl_HanwangRecognizer_00024Engine_getResult(
        JNIEnv *env, jobject self, jint handle)
{
    Engine *engine = engine_of(handle);
    if (engine->count == 0) return NULL;
    jcharArray result = (*env)->NewCharArray(env, engine->count);
    (*env)->SetCharArrayRegion(env, result, 0, engine->count, engine->chars);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_elnovex_pennable_content_ink_impl_HanwangRecognizer_00024Engine_getCharCandidate(
        JNIEnv *env, jobject self, jint handle, jint id)
{
    /* Segment 0 is all that was written: one entry a character, its candidates, best first. */
    Engine *engine = engine_of(handle);
    if (id != 0 || engine->count == 0) return NULL;
    jclass charArray = (*env)->FindClass(env, "[C");
    jobjectArray result = (*env)->NewObjectArray(env, engine->count, charArray, NULL);
    for (int i = 0; i < engine->count; i++) {
        const char *candidates = engine->candidates[i];
        jsize n = (jsize) strlen(candidates);
        jchar chars[8];
        for (jsize j = 0; j < n && j < 8; j++) chars[j] = (jchar) candidates[j];
        jcharArray one = (*env)->NewCharArray(env, n);
        (*env)->SetCharArrayRegion(env, one, 0, n, chars);
        (*env)->SetObjectArrayElement(env, result, i, one);
    }
    return result;
}
