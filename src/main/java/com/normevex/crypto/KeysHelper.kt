package com.normevex.crypto

import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey

object KeysHelper {

    // create key store and load key set for existing keys
    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    internal fun getKey(purpose: Purpose): Key {
        return if (Crypto.useSymmetric()) keyStore.getEntry(Crypto.alias, null).let {
            (it as KeyStore.SecretKeyEntry).secretKey
        } else when(purpose) {
            Purpose.DECRYPT -> keyStore.getKey(Crypto.alias, null) as PrivateKey
            // Encryption needs only the public key, which is taken from the certificate stored
            // with the pair.
            Purpose.ENCRYPT -> keyStore.getCertificate(Crypto.alias).publicKey // Android generates public keys as certs
        }
    }

    enum class Purpose {
        DECRYPT,
        ENCRYPT
    }
}
