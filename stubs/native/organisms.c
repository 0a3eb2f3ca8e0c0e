/*
 * Stand-in for libOrganismsJNI (CryptInfo), which can't be had.
 * loadSeed keeps a seed made of its five strings; encTransmitData encrypts data with AES-128-CBC
 * under a key and IV taken from SHA-256(seed, arg2, arg3), and returns the ciphertext in hex.
 */
#include <stdlib.h>
#include <string.h>

#include <openssl/evp.h>

#include "com_info_jni_CryptInfo.h"

static char *seed;

static char *append(char *text, JNIEnv *env, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    size_t at = text == NULL ? 0 : strlen(text);
    text = realloc(text, at + strlen(chars) + 2);
    strcpy(text + at, chars);
    strcat(text, "|");
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return text;
}

JNIEXPORT jint JNICALL Java_com_info_jni_CryptInfo_loadSeed(JNIEnv *env, jobject self,
        jstring a1, jstring a2, jstring a3, jstring a4, jstring a5) {
    jstring parts[] = {a1, a2, a3, a4, a5};
    char *text = NULL;
    for (int i = 0; i < 5; i++) {
        if (parts[i] == NULL) {
            free(text);
            return 1;
        }
        text = append(text, env, parts[i]);
    }
    free(seed);
    seed = text;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_info_jni_CryptInfo_encTransmitData(JNIEnv *env, jobject self,
        jstring data, jstring a2, jstring a3) {
    if (seed == NULL || data == NULL) {
        return NULL;
    }
    char *material = strdup(seed);
    if (a2 != NULL) {
        material = append(material, env, a2);
    }
    if (a3 != NULL) {
        material = append(material, env, a3);
    }
    unsigned char digest[32];
    EVP_Digest(material, strlen(material), digest, NULL, EVP_sha256(), NULL);
    free(material);

    const char *plain = (*env)->GetStringUTFChars(env, data, NULL);
    int length = (int) strlen(plain);
    unsigned char *cipher = malloc(length + 16);
    int written = 0, last = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, digest, digest + 16);
    EVP_EncryptUpdate(ctx, cipher, &written, (const unsigned char *) plain, length);
    EVP_EncryptFinal_ex(ctx, cipher + written, &last);
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseStringUTFChars(env, data, plain);

    char *hex = malloc(2 * (written + last) + 1);
    for (int i = 0; i < written + last; i++) {
        sprintf(hex + 2 * i, "%02X", cipher[i]);
    }
    hex[2 * (written + last)] = 0;
    jstring result = (*env)->NewStringUTF(env, hex);
    free(hex);
    free(cipher);
    return result;
}
