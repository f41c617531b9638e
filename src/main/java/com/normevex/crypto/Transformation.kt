package com.normevex.crypto

/**
 * Cipher transformations for the two kinds of key that KeyStoreHelper generates: AES in CBC mode
 * with PKCS7 padding, and RSA in ECB mode with PKCS1 padding.
 */
enum class Transformation(val type: String) {
    SYMMETRIC("AES/CBC/PKCS7Padding"),
    ASYMMETRIC("RSA/ECB/PKCS1Padding")
}
