/*
 * Stand-in for libcmbcSipCryptor, the secure keyboard's native cryptor, which can't be had.
 * A handle is the address of one cryptor's state: the typed input (held here, never in Java),
 * the public key and its signature, the message random and the session random. The public-key
 * work is done by libcmbcSmkernel (smkernel.c); regular expressions by java.util.regex.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/crypto.h>

#include "com_lorvatix_mobile_cmbc_sipcryptor_SipCryptor.h"
#include "jni_strings.h"
#include "smkernel.h"

#define FN(name) Java_com_lorvatix_mobile_cmbc_sipcryptor_SipCryptor_##name

#define ERR_EMPTY_ARGUMENT 0x1001
#define ERR_NOTHING_TO_DELETE 0x1002
#define ERR_LENGTH_MISMATCH 0x1003
#define ERR_NO_KEY 0x1004
#define ERR_NO_INPUT 0x1005
#define ERR_BAD_KEY 0x1006
#define ERR_ENCRYPT 0x1007

struct cryptor {
    jchar *input;
    jsize length;
    jsize capacity;
    EVP_PKEY *key;
    char *signature;
    char *message_random;
    char *session_random;
};

static struct cryptor *at(jlong handle) {
    return (struct cryptor *) (intptr_t) handle;
}

static void replace(char **field, char *value) {
    if (*field != NULL) {
        OPENSSL_cleanse(*field, strlen(*field));
        free(*field);
    }
    *field = value;
}

static void wipe_input(struct cryptor *c) {
    if (c->input != NULL) {
        OPENSSL_cleanse(c->input, c->capacity * sizeof(jchar));
    }
    c->length = 0;
}

static jobject result(JNIEnv *env, jint code, jobject payload) {
    jclass cls = (*env)->FindClass(env, "com/lorvatix/mobile/cmbc/sipcryptor/JniResult");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/Object;)V");
    return (*env)->NewObject(env, cls, init, code, payload);
}

/* {classes, weak}: which of digits, letters and other characters occur; weak when shorter than
 * 6, one repeated character, or one ascending or descending run of codes. */
static jobject level(JNIEnv *env, struct cryptor *c) {
    int digit = 0, letter = 0, other = 0;
    for (jsize i = 0; i < c->length; i++) {
        jchar ch = c->input[i];
        if (ch >= '0' && ch <= '9') {
            digit = 1;
        } else if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
            letter = 1;
        } else {
            other = 1;
        }
    }
    int weak = 1;
    if (c->length >= 6) {
        int same = 1;
        for (jsize i = 1; i < c->length && same; i++) {
            same = c->input[i] == c->input[0];
        }
        if (!same) {
            int sequential = 0, direction = 0, run = 1;
            for (jsize i = 1; i < c->length; i++) {
                int step = (int) c->input[i] - (int) c->input[i - 1];
                if (step == 1 || step == -1) {
                    run = direction == step ? run + 1 : 2;
                    direction = step;
                } else {
                    direction = 0;
                    run = 1;
                }
                if (run >= c->length) {
                    sequential = 1;
                    break;
                }
            }
            weak = sequential;
        }
    }
    jint values[2] = {digit + letter + other, weak};
    jintArray array = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, array, 0, 2, values);
    return result(env, 0, array);
}

JNIEXPORT jlong JNICALL FN(_1409b803a5bc54e37aea5c3b38c0b2cd7fd7bece1)(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct cryptor));
}

JNIEXPORT jint JNICALL FN(_1c22648f4ebdbb9bbc82ac51cef067962dd5e9add)(JNIEnv *env, jobject self,
        jlong handle, jstring text) {
    struct cryptor *c = at(handle);
    jsize count = text == NULL ? 0 : (*env)->GetStringLength(env, text);
    if (count == 0) {
        return ERR_EMPTY_ARGUMENT;
    }
    if (c->length + count > c->capacity) {
        jsize capacity = (c->length + count) * 2;
        jchar *grown = calloc(capacity, sizeof(jchar));
        if (c->input != NULL) {
            memcpy(grown, c->input, c->length * sizeof(jchar));
            OPENSSL_cleanse(c->input, c->capacity * sizeof(jchar));
            free(c->input);
        }
        c->input = grown;
        c->capacity = capacity;
    }
    (*env)->GetStringRegion(env, text, 0, count, c->input + c->length);
    c->length += count;
    return 0;
}

JNIEXPORT jint JNICALL FN(_1d475eac72503deee12b7daa0d14ad3cd4b5ccd82)(JNIEnv *env, jobject self,
        jlong handle) {
    struct cryptor *c = at(handle);
    if (c->length == 0) {
        return ERR_NOTHING_TO_DELETE;
    }
    c->input[--c->length] = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(_1a73bd6f0c32851c438f80c4eb2671b8f82323c53)(JNIEnv *env, jobject self,
        jlong handle) {
    wipe_input(at(handle));
    return 0;
}

JNIEXPORT jobject JNICALL FN(_1d59598496dee925aed88f9c4d2bf625e0b388dc8)(JNIEnv *env, jobject self,
        jlong handle, jint count) {
    struct cryptor *c = at(handle);
    if (count != c->length) {
        return result(env, ERR_LENGTH_MISMATCH, NULL);
    }
    return level(env, c);
}

JNIEXPORT jobject JNICALL FN(_155f609b0a936d717790bf3ea749f1a13b103aa8c)(JNIEnv *env, jobject self,
        jlong handle) {
    return level(env, at(handle));
}

JNIEXPORT jboolean JNICALL FN(_1e06f395e18f4ed8f36c2e41971a0cb58b6160551)(JNIEnv *env, jobject self,
        jlong handle, jlong other) {
    struct cryptor *a = at(handle), *b = at(other);
    return a->length == b->length
            && (a->length == 0 || memcmp(a->input, b->input, a->length * sizeof(jchar)) == 0);
}

JNIEXPORT jobject JNICALL FN(_1f4820f4d47399d62bfabc441a7d917ab4b78ac5c)(JNIEnv *env, jobject self,
        jlong handle) {
    struct cryptor *c = at(handle);
    if (c->key == NULL) {
        return result(env, ERR_NO_KEY, NULL);
    }
    if (c->length == 0) {
        return result(env, ERR_NO_INPUT, NULL);
    }
    jstring typed = (*env)->NewString(env, c->input, c->length);
    char *input = copy_string(env, typed);
    (*env)->DeleteLocalRef(env, typed);
    size_t random_length = c->session_random == NULL ? 0 : strlen(c->session_random);
    size_t length = strlen(input) + random_length;
    char *plain = malloc(length + 1);
    strcpy(plain, input);
    if (random_length > 0) {
        strcat(plain, c->session_random);
    }
    replace(&input, NULL);
    char *hex = NULL;
    int code = smk_encrypt(c->key, (const unsigned char *) plain, length, &hex);
    OPENSSL_cleanse(plain, length);
    free(plain);
    if (code != 0) {
        return result(env, ERR_ENCRYPT, NULL);
    }
    jstring cipher = (*env)->NewStringUTF(env, hex);
    free(hex);
    return result(env, 0, cipher);
}

JNIEXPORT jint JNICALL FN(_1e3a37766389f34ecd7a931d83b108e856fda7375)(JNIEnv *env, jobject self,
        jlong handle, jint type, jstring key, jstring signature) {
    struct cryptor *c = at(handle);
    char *hex = copy_string(env, key);
    EVP_PKEY *parsed = smk_load_key(type, hex);
    free(hex);
    if (parsed == NULL) {
        return ERR_BAD_KEY;
    }
    EVP_PKEY_free(c->key);
    c->key = parsed;
    /* The issuer's key is not here, so the signature is kept, not verified. */
    replace(&c->signature, copy_string(env, signature));
    return 0;
}

JNIEXPORT jint JNICALL FN(_1e3cbdc44a2d9b1cdcdc387f55f781511f2ebc44b)(JNIEnv *env, jobject self,
        jlong handle, jstring random) {
    replace(&at(handle)->message_random, copy_string(env, random));
    return 0;
}

JNIEXPORT jint JNICALL FN(_1f549fa8da3906256e0c37a23ebf5046d7a128ebb)(JNIEnv *env, jobject self,
        jlong handle, jstring random) {
    replace(&at(handle)->session_random, copy_string(env, random));
    return 0;
}

JNIEXPORT jint JNICALL FN(_19f5d70948222bffafb433aef1b0b3f3eebf875a7)(JNIEnv *env, jobject self,
        jlong handle) {
    struct cryptor *c = at(handle);
    wipe_input(c);
    EVP_PKEY_free(c->key);
    c->key = NULL;
    replace(&c->signature, NULL);
    replace(&c->message_random, NULL);
    replace(&c->session_random, NULL);
    return 0;
}

JNIEXPORT jboolean JNICALL FN(_18140cdac0f91474c8fccc7f066a25da6646a1aa8)(JNIEnv *env, jobject self,
        jlong handle, jstring regex) {
    struct cryptor *c = at(handle);
    if (regex == NULL) {
        return JNI_TRUE;
    }
    jclass pattern = (*env)->FindClass(env, "java/util/regex/Pattern");
    jmethodID matches = (*env)->GetStaticMethodID(env, pattern, "matches",
            "(Ljava/lang/String;Ljava/lang/CharSequence;)Z");
    jstring typed = (*env)->NewString(env, c->input, c->length);
    jboolean matched = (*env)->CallStaticBooleanMethod(env, pattern, matches, regex, typed);
    (*env)->DeleteLocalRef(env, typed);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return matched;
}

JNIEXPORT void JNICALL FN(_1b2659226a4d2c4f2c12fc64535abc0aeb23a21e0)(JNIEnv *env, jobject self,
        jlong handle) {
    struct cryptor *c = at(handle);
    if (c == NULL) {
        return;
    }
    FN(_19f5d70948222bffafb433aef1b0b3f3eebf875a7)(env, self, handle);
    free(c->input);
    free(c);
}
