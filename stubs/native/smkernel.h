/* Stand-in for libcmbcSmkernel's public-key work (see smkernel.c). */
#ifndef SMKERNEL_H
#define SMKERNEL_H

#include <stddef.h>
#include <openssl/evp.h>

/* Type 0: hex DER RSAPublicKey; type 1: hex 64-byte x||y point on the SM2 curve. NULL where the
 * key does not parse. */
EVP_PKEY *smk_load_key(int type, const char *hex);

/* RSA PKCS#1 v1.5 or SM2 encryption, as the key's type says; *hex gets the upper-case hex
 * ciphertext (free it). 0 on success. */
int smk_encrypt(EVP_PKEY *key, const unsigned char *in, size_t length, char **hex);

#endif
