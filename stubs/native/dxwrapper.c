/*
 * Stand-in for the native DirectX wrapper library behind the native methods
 * of neat.system.wrapper.directx. It opens no device and draws nothing: it
 * keeps the values set on each surface and sprite and gives them back.
 * Pixel operations, painting and display modes do nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct State {
	jboolean hasTransparentColor;
	jint transparentColor;
	jboolean hasTransparency;
	jfloat sourceValue, destValue;
	jboolean real;
	jfloat left, top, width, height;
	jfloat u1, v1, u2, v2;
	struct State *surface;
	struct State *target;
} State;

/* The state of a DxNative object, made on first use and kept in its handle. */
static State *state(JNIEnv *env, jobject object)
{
	jclass cls;
	jfieldID handle;
	State *s;

	if (object == NULL)
		return NULL;
	cls = (*env)->FindClass(env, "neat/system/wrapper/directx/DxNative");
	handle = (*env)->GetFieldID(env, cls, "handle", "J");
	s = (State *)(intptr_t)(*env)->GetLongField(env, object, handle);
	if (s == NULL) {
		s = calloc(1, sizeof(State));
		(*env)->SetLongField(env, object, handle, (jlong)(intptr_t)s);
	}
	return s;
}

static jint argb(JNIEnv *env, jobject color)
{
	jclass cls = (*env)->GetObjectClass(env, color);
	return (*env)->GetIntField(env, color, (*env)->GetFieldID(env, cls, "argb", "I"));
}

#define NAME(cls, method) Java_neat_system_wrapper_directx_##cls##_##method

#define SURFACE_OPERATOR(cls) \
JNIEXPORT void JNICALL NAME(cls, surfaceSetTarget)(JNIEnv *env, jobject self, jobject target) \
{ state(env, self)->target = state(env, target); } \
JNIEXPORT void JNICALL NAME(cls, surfaceSetPixel)(JNIEnv *env, jobject self, jint x, jint y, jobject color) \
{ } \
JNIEXPORT void JNICALL NAME(cls, surfaceGetPixel)(JNIEnv *env, jobject self, jint x, jint y, jobject color) \
{ } \
JNIEXPORT void JNICALL NAME(cls, surfaceFill)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat w, jfloat h, \
	jobject color) \
{ } \
JNIEXPORT void JNICALL NAME(cls, surfaceCopy)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat w, jfloat h, \
	jobject source, jfloat sx, jfloat sy, jfloat sw, jfloat sh) \
{ }

SURFACE_OPERATOR(DxSurface)
SURFACE_OPERATOR(DxSprite)

JNIEXPORT jint JNICALL NAME(DxSurface, getWidth)(JNIEnv *env, jobject self)
{ return 0; }

JNIEXPORT jint JNICALL NAME(DxSurface, getHeight)(JNIEnv *env, jobject self)
{ return 0; }

JNIEXPORT void JNICALL NAME(DxSurface, setTransparentColor)(JNIEnv *env, jobject self, jobject color)
{
	State *s = state(env, self);
	s->hasTransparentColor = color != NULL;
	s->transparentColor = color != NULL ? argb(env, color) : 0;
}

JNIEXPORT void JNICALL NAME(DxSurface, setTransparency)(JNIEnv *env, jobject self, jfloat source, jfloat dest)
{
	State *s = state(env, self);
	s->hasTransparency = JNI_TRUE;
	s->sourceValue = source;
	s->destValue = dest;
}

JNIEXPORT void JNICALL NAME(DxSurface, clearTransparency)(JNIEnv *env, jobject self)
{ state(env, self)->hasTransparency = JNI_FALSE; }

JNIEXPORT jboolean JNICALL NAME(DxSurface, isTransparency)(JNIEnv *env, jobject self)
{ return state(env, self)->hasTransparency; }

JNIEXPORT jboolean JNICALL NAME(DxSurface, isTransparentColor)(JNIEnv *env, jobject self)
{ return state(env, self)->hasTransparentColor; }

JNIEXPORT jfloat JNICALL NAME(DxSurface, getTransparentSourceValue)(JNIEnv *env, jobject self)
{ return state(env, self)->sourceValue; }

JNIEXPORT jfloat JNICALL NAME(DxSurface, getTransparentDestValue)(JNIEnv *env, jobject self)
{ return state(env, self)->destValue; }

JNIEXPORT void JNICALL NAME(DxSurface, setReal)(JNIEnv *env, jobject self, jboolean real)
{ state(env, self)->real = real; }

JNIEXPORT jboolean JNICALL NAME(DxSurface, isReal)(JNIEnv *env, jobject self)
{ return state(env, self)->real; }

JNIEXPORT void JNICALL NAME(DxSprite, setTopLeft)(JNIEnv *env, jobject self, jfloat left, jfloat top)
{
	State *s = state(env, self);
	s->left = left;
	s->top = top;
}

JNIEXPORT void JNICALL NAME(DxSprite, setSize)(JNIEnv *env, jobject self, jfloat width, jfloat height)
{
	State *s = state(env, self);
	s->width = width;
	s->height = height;
}

JNIEXPORT void JNICALL NAME(DxSprite, setSurface)(JNIEnv *env, jobject self, jobject surface)
{ state(env, self)->surface = state(env, surface); }

JNIEXPORT void JNICALL NAME(DxSprite, setSurfaceUV)(JNIEnv *env, jobject self, jfloat u1, jfloat v1, jfloat u2, jfloat v2)
{
	State *s = state(env, self);
	s->u1 = u1;
	s->v1 = v1;
	s->u2 = u2;
	s->v2 = v2;
}

JNIEXPORT void JNICALL NAME(DxSprite, paint)(JNIEnv *env, jobject self, jobject control)
{ }

JNIEXPORT jboolean JNICALL NAME(DxSet, getActualModeDesc)(JNIEnv *env, jobject self, jobject modeDesc)
{ return JNI_FALSE; }

JNIEXPORT jboolean JNICALL NAME(DxSet, getModeDesc)(JNIEnv *env, jobject self, jint modeIndex, jobject modeDesc)
{ return JNI_FALSE; }
