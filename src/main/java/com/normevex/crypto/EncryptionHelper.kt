package com.normevex.crypto

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import kotlin.text.Charsets

/**
 * Helper to execute data encryption/decryption operations.
 *
 * @constructor Makes object not instantiable.
 */
class EncryptionHelper private constructor() {
    companion object {
        // Singleton instance
        private var instance: EncryptionHelper? = null
        private val transformation: String

        // select the cipher transformation once
        init {
            // The transformation is fixed once from Crypto.useSymmetric(), but encrypt and decrypt
            // re-check that flag on every call, so the two must agree.
            transformation = getTransformation()
        }

        // singleton instance getter
        fun getInstance(): EncryptionHelper {
            if (instance == null) {
                instance = EncryptionHelper()
            }
            return instance!!
        }

        // returns the Cipher transformation string (symmetric or asymmetric)
        // to be used in initialization
        private fun getTransformation(): String {
            return if (Crypto.useSymmetric()) Transformation.SYMMETRIC.type else Transformation.ASYMMETRIC.type
        }
    }

    /**
     * Encrypt data.
     *
     * @param toEnc String to encrypt.
     * @return Encrypted string.
     */
    fun encrypt(toEnc: String?): String? {
        val result: String
        toEnc?.let {
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.ENCRYPT_MODE, KeysHelper.getKey(KeysHelper.Purpose.ENCRYPT)) // directly apply encryption key...
            // ...and encrypt
            // add initialization vector to result
            val iv = if (Crypto.useSymmetric()) Base64.encodeToString(
                cipher.iv,
                Base64.DEFAULT
            ).plus("]") else ""

            // Symmetric output is "<Base64 IV>]<Base64 ciphertext>", and ']' is not in the Base64
            // alphabet. Asymmetric output is the Base64 ciphertext alone.
            result = iv + Base64.encodeToString(cipher.doFinal(toEnc.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)

            // return encrypted string
            return result
        }

        // A null input gives null and never touches the keystore.
        return null
    }

    /**
     * Decrypt data.
     *
     * @param toDec String to decrypt.
     * @return Decrypted string.
     */
    fun decrypt(toDec: String?): String? {
        return toDec?.let {
            val result: String
            val cipher = Cipher.getInstance(transformation)
            if (Crypto.useSymmetric()) {
                // Input without exactly one ']' makes decrypt return null instead of throwing.
                val ivAndText = splitTextAndIv(it) ?: return null
                val text = ivAndText.first
                // apply the extracted initialization vector...
                val iv = ivAndText.second
                // ... and decrypt
                cipher.init(Cipher.DECRYPT_MODE, KeysHelper.getKey(KeysHelper.Purpose.DECRYPT), iv) // directly apply decryption key...
                result = String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
            } else {
                // apply decryption private key directly
                cipher.init(Cipher.DECRYPT_MODE, KeysHelper.getKey(KeysHelper.Purpose.DECRYPT))
                // ...and decrypt
                result = String(cipher.doFinal(Base64.decode(toDec, Base64.DEFAULT)), Charsets.UTF_8)
            }
            // return decrypted string
            result
        }
    }

    /**
     * Extract initialization vector from encrypted string.
     *
     * @param s the encrypted string.
     * @return Pair containing encrypted string as first and initialization vector as second.
     */
    private fun splitTextAndIv(s: String?): Pair<String, IvParameterSpec>? {
        if (s != null) {
            // Segment 0 holds the Base64 IV and segment 1 the ciphertext, as encrypt writes them.
            // The pair returned is (ciphertext, IV).
            val ivAndText = s.split("]".toRegex(), 0)
            if (ivAndText.size == 2) {
                val text = ivAndText[0]
                val ivStr = ivAndText[1]
                val iv = IvParameterSpec(Base64.decode(text, Base64.DEFAULT))
                return Pair(ivStr, iv)
            }
        }
        return null
    }
}
