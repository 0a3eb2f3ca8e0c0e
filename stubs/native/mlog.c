/*
 * Stand-in for libcmbcMLog, the keyboard's native logger, which can't be had.
 * Keeps one log per class name (and one default log), each with its server name and strategy:
 * PRINT (3) prints entries to stderr, DEFAULT (4) keeps them, ANY (5) does both, DISABLE (6)
 * neither. getAllLog returns a header line and the kept entries of one class's log.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_lorvatix_mobile_cmbc_log_MLogJni.h"
#include "jni_strings.h"

#define STRATEGY_PRINT 3
#define STRATEGY_DEFAULT 4
#define STRATEGY_ANY 5

#define FN(name) Java_com_lorvatix_mobile_cmbc_log_MLogJni_##name

struct log {
    char *name; /* class name, NULL for the default log */
    char *server;
    int strategy;
    char *entries; /* kept entries, one a line */
    size_t length;
    struct log *next;
};

static struct log *logs;
static int closed;
static int enabled = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *hex_of(JNIEnv *env, jbyteArray data) {
    if (data == NULL) {
        return strdup("");
    }
    jsize size = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    char *hex = malloc(2 * (size_t) size + 1);
    for (jsize i = 0; i < size; i++) {
        sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
    }
    hex[2 * size] = 0;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return hex;
}

/* Must hold the lock. */
static struct log **find(const char *name) {
    struct log **at = &logs;
    while (*at != NULL && !((name == NULL && (*at)->name == NULL)
            || (name != NULL && (*at)->name != NULL && strcmp(name, (*at)->name) == 0))) {
        at = &(*at)->next;
    }
    return at;
}

static void start(JNIEnv *env, jstring server, jint strategy, jstring className) {
    char *name = copy_string(env, className);
    pthread_mutex_lock(&lock);
    struct log **at = find(name);
    if (*at == NULL) {
        *at = calloc(1, sizeof(struct log));
        (*at)->name = name;
    } else {
        free(name);
        free((*at)->server);
    }
    (*at)->server = copy_string(env, server);
    (*at)->strategy = strategy;
    pthread_mutex_unlock(&lock);
}

static void finish(JNIEnv *env, jstring className) {
    char *name = copy_string(env, className);
    pthread_mutex_lock(&lock);
    struct log **at = find(name);
    struct log *dropped = *at;
    if (dropped != NULL) {
        *at = dropped->next;
        free(dropped->name);
        free(dropped->server);
        free(dropped->entries);
        free(dropped);
    }
    pthread_mutex_unlock(&lock);
    free(name);
}

static void add(JNIEnv *env, const char *level, const char *text, jstring className) {
    char *name = copy_string(env, className);
    pthread_mutex_lock(&lock);
    struct log *log = *find(name);
    if (log != NULL && !closed && enabled) {
        if (log->strategy == STRATEGY_PRINT || log->strategy == STRATEGY_ANY) {
            fprintf(stderr, "MLog %s %s: %s\n", name == NULL ? "-" : name, level, text);
        }
        if (log->strategy == STRATEGY_DEFAULT || log->strategy == STRATEGY_ANY) {
            size_t more = strlen(level) + strlen(text) + 3;
            log->entries = realloc(log->entries, log->length + more + 1);
            sprintf(log->entries + log->length, "%s: %s\n", level, text);
            log->length += more;
        }
    }
    pthread_mutex_unlock(&lock);
    free(name);
}

static void add_text(JNIEnv *env, const char *level, jstring info, jstring className) {
    char *text = copy_string(env, info);
    add(env, level, text == NULL ? "null" : text, className);
    free(text);
}

static void add_bytes(JNIEnv *env, const char *level, jbyteArray data, jstring className) {
    char *hex = hex_of(env, data);
    add(env, level, hex, className);
    free(hex);
}

JNIEXPORT void JNICALL FN(e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7)(
        JNIEnv *env, jclass cls, jstring server, jint strategy) {
    start(env, server, strategy, NULL);
}

JNIEXPORT void JNICALL FN(f680e964714ada5458d39d4de1a7c4a52e41da5ba15fbd07ed602755630c7e23)(
        JNIEnv *env, jclass cls) {
    finish(env, NULL);
}

JNIEXPORT void JNICALL FN(_102eb6a1970946c97f3b0a3a869badbc5d3b73da4bce1b438fcb2c1bcc127ff3a)(
        JNIEnv *env, jclass cls, jstring server, jint strategy, jstring className) {
    start(env, server, strategy, className);
}

JNIEXPORT void JNICALL FN(_1998787642f601af60e688ef2514bd7e458cd8986aa05c26288bf7645ea9f873d)(
        JNIEnv *env, jclass cls, jstring className) {
    finish(env, className);
}

JNIEXPORT void JNICALL FN(_16ebbd8a391e16bf817175fe8e429a969902425a5b0f31f22cb625f6c0c1158ba)(
        JNIEnv *env, jclass cls, jstring info) {
    add_text(env, "INFO", info, NULL);
}

JNIEXPORT void JNICALL FN(b8633575f027404fc805bba9b694e1ca2ec70996d878a542d70b22f34bbccc24)(
        JNIEnv *env, jclass cls, jbyteArray data) {
    add_bytes(env, "INFO", data, NULL);
}

JNIEXPORT void JNICALL FN(_10bfc24a346f9110bcbe2e7831541b8feae412451c0d138a86fbd58528e3d4050)(
        JNIEnv *env, jclass cls, jstring info, jstring className) {
    add_text(env, "INFO", info, className);
}

JNIEXPORT void JNICALL FN(_145f372e9834c83a78d4d5c37349a075e0cc32d0d25ef790168dc9608f1da7bf3)(
        JNIEnv *env, jclass cls, jbyteArray data, jstring className) {
    add_bytes(env, "INFO", data, className);
}

JNIEXPORT void JNICALL FN(_1834468d64a20907aeaf79a86a14c4a0294ed282f1f0730ebaa3372962dca5236)(
        JNIEnv *env, jclass cls, jstring info) {
    add_text(env, "ERROR", info, NULL);
}

JNIEXPORT void JNICALL FN(bb8b10ee8f4b63c8093f9bc2f6e293742cdb81e9ce47744c6333e2f54ea882d1)(
        JNIEnv *env, jclass cls, jbyteArray data) {
    add_bytes(env, "ERROR", data, NULL);
}

JNIEXPORT void JNICALL FN(_199c8c977a2e286c55e964450db7137620bd566d0308c2a52fcd8aa58f79e8d60)(
        JNIEnv *env, jclass cls, jstring info, jstring className) {
    add_text(env, "ERROR", info, className);
}

JNIEXPORT void JNICALL FN(be60ef867c122c126d19fe6cf35d1bfa2e87fc0fa9b0cd795786a1f89b2fc0cf)(
        JNIEnv *env, jclass cls, jbyteArray data, jstring className) {
    add_bytes(env, "ERROR", data, className);
}

JNIEXPORT void JNICALL FN(a91e30a4c9f8cc17dcdfd5162102cab9a2d47e7f7092c70c48711118778c51c6)(
        JNIEnv *env, jclass cls, jboolean disable) {
    closed = disable;
}

JNIEXPORT void JNICALL FN(_11fc7641e8a626e7c57e769ed34ce393e24137dac115c0deb015a7b283a4939ee)(
        JNIEnv *env, jclass cls, jboolean value) {
    enabled = value;
}

JNIEXPORT void JNICALL FN(c894c768d2800dd67e155b9de4fcc82f8e7b245ad863746e1d947c861484369a)(
        JNIEnv *env, jclass cls, jstring info, jbyteArray data) {
    char *text = copy_string(env, info);
    char *hex = hex_of(env, data);
    char *entry = malloc(strlen(text == NULL ? "null" : text) + strlen(hex) + 2);
    sprintf(entry, "%s %s", text == NULL ? "null" : text, hex);
    add(env, "CRASH", entry, NULL);
    free(entry);
    free(hex);
    free(text);
}

JNIEXPORT void JNICALL FN(_18e4d51abed1390aef99918606c2a24e410462249dcd5f16425a057e14bb59cf8)(
        JNIEnv *env, jclass cls, jint strategy) {
    pthread_mutex_lock(&lock);
    for (struct log *log = logs; log != NULL; log = log->next) {
        log->strategy = strategy;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(fa42f15b9c544c8d9d86189f89f7074ebcc9cde2de05c05ad96c5a59195d4cd3)(
        JNIEnv *env, jclass cls, jstring className, jstring version, jstring logPath) {
    char *name = copy_string(env, className);
    char *ver = copy_string(env, version);
    char *path = copy_string(env, logPath);
    pthread_mutex_lock(&lock);
    struct log *log = *find(name);
    const char *server = log == NULL || log->server == NULL ? "null" : log->server;
    size_t size = strlen(name == NULL ? "null" : name) + strlen(ver == NULL ? "null" : ver)
            + strlen(path == NULL ? "null" : path) + strlen(server)
            + (log == NULL ? 0 : log->length) + 64;
    char *text = malloc(size);
    int at = snprintf(text, size, "class=%s version=%s path=%s server=%s\n",
            name == NULL ? "null" : name, ver == NULL ? "null" : ver,
            path == NULL ? "null" : path, server);
    if (log != NULL && log->entries != NULL) {
        memcpy(text + at, log->entries, log->length + 1);
    }
    pthread_mutex_unlock(&lock);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    free(path);
    free(ver);
    free(name);
    return result;
}
