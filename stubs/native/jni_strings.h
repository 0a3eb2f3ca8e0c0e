/* Shared by the native stand-ins: a malloc'd UTF-8 copy of a Java string, NULL for null. */
#ifndef JNI_STRINGS_H
#define JNI_STRINGS_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *copy_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

#endif
