/*
 * Stand-in for libcmbcSmkernel, the cryptor's public-key kernel, which can't be had.
 * Parses the keys the screens hand over and encrypts with them through OpenSSL's libcrypto:
 * RSA PKCS#1 v1.5 for key type 0, SM2 encryption for key type 1.
 */
#include <stdlib.h>
#include <string.h>

#include <openssl/core_names.h>
#include <openssl/crypto.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#include "smkernel.h"

static EVP_PKEY *load_sm2_point(const unsigned char *xy, long length) {
    if (length != 64) {
        return NULL;
    }
    unsigned char point[65];
    point[0] = 0x04;
    memcpy(point + 1, xy, 64);
    OSSL_PARAM params[] = {
        OSSL_PARAM_utf8_string(OSSL_PKEY_PARAM_GROUP_NAME, "SM2", 0),
        OSSL_PARAM_octet_string(OSSL_PKEY_PARAM_PUB_KEY, point, sizeof(point)),
        OSSL_PARAM_END
    };
    EVP_PKEY *key = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
    if (ctx == NULL || EVP_PKEY_fromdata_init(ctx) <= 0
            || EVP_PKEY_fromdata(ctx, &key, EVP_PKEY_PUBLIC_KEY, params) <= 0) {
        key = NULL;
    }
    EVP_PKEY_CTX_free(ctx);
    if (key != NULL) {
        EVP_PKEY_CTX *check = EVP_PKEY_CTX_new_from_pkey(NULL, key, NULL);
        if (check == NULL || EVP_PKEY_public_check(check) != 1) {
            EVP_PKEY_free(key);
            key = NULL;
        }
        EVP_PKEY_CTX_free(check);
    }
    return key;
}

EVP_PKEY *smk_load_key(int type, const char *hex) {
    long length = 0;
    unsigned char *der = hex == NULL ? NULL : OPENSSL_hexstr2buf(hex, &length);
    if (der == NULL) {
        return NULL;
    }
    EVP_PKEY *key = NULL;
    if (type == 0) {
        const unsigned char *at = der;
        key = d2i_PublicKey(EVP_PKEY_RSA, NULL, &at, length);
    } else if (type == 1) {
        key = load_sm2_point(der, length);
    }
    OPENSSL_free(der);
    return key;
}

int smk_encrypt(EVP_PKEY *key, const unsigned char *in, size_t length, char **hex) {
    int code = 1;
    size_t size = 0;
    unsigned char *out = NULL;
    EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_pkey(NULL, key, NULL);
    if (ctx != NULL && EVP_PKEY_encrypt_init(ctx) > 0
            && (!EVP_PKEY_is_a(key, "RSA") || EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0)
            && EVP_PKEY_encrypt(ctx, NULL, &size, in, length) > 0
            && (out = malloc(size)) != NULL
            && EVP_PKEY_encrypt(ctx, out, &size, in, length) > 0) {
        *hex = malloc(2 * size + 1);
        for (size_t i = 0; i < size; i++) {
            static const char digits[] = "0123456789ABCDEF";
            (*hex)[2 * i] = digits[out[i] >> 4];
            (*hex)[2 * i + 1] = digits[out[i] & 15];
        }
        (*hex)[2 * size] = 0;
        code = 0;
    }
    free(out);
    EVP_PKEY_CTX_free(ctx);
    return code;
}
