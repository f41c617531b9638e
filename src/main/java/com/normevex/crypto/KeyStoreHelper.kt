package com.normevex.crypto

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.util.Calendar
import javax.crypto.KeyGenerator
import javax.security.auth.x500.X500Principal

/**
 * [KeyStore] utility methods to generate keys, both symmetric and asymmetric.
 */
object KeyStoreHelper {
    /**
     * Generate a local pair of asymmetric encryption/decryption keys.
     *
     * @param context Context of the application instance.
     */
    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        InvalidAlgorithmParameterException::class
    )
    /**
     * Returns nothing. The pair is stored in AndroidKeyStore under Crypto.alias, and KeysHelper
     * reads it back from there.
     */
    internal fun generateAsymmetricKeys(context: Context) {
        val kpg =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        // KeyGenParameterSpec exists from API 23. Older devices fall back to KeyPairGeneratorSpec,
        // which needs a Context.
        if (Crypto.hasMarshmallow) {
            initGeneratorWithKeyGenParameterSpec(kpg)
        } else {
            initGeneratorWithKeyPairGeneratorSpec(kpg, context)
        }
        kpg.generateKeyPair()
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Throws(
        NoSuchAlgorithmException::class,
        InvalidAlgorithmParameterException::class,
        NoSuchProviderException::class
    )
    /**
     * Creates an AES key restricted to CBC with PKCS7 padding. Because encrypt passes no IV, the
     * cipher generates one, and encrypt then prepends it to the output.
     */
    internal fun generateSymmetricKey() {
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        )
        val builder = KeyGenParameterSpec.Builder(
            Crypto.alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        keyGenerator.init(builder.build())
        keyGenerator.generateKey()
    }

    /**
     * Initializes a given [KeyPairGenerator] with a
     * [KeyGenParameterSpec]
     *
     * @param kpg The instance of [KeyPairGenerator] to initialize.
     */
    @TargetApi(23)
    @Throws(InvalidAlgorithmParameterException::class)
    private fun initGeneratorWithKeyGenParameterSpec(kpg: KeyPairGenerator) {
        // The keystore rejects cipher block modes and paddings not authorised here, so these must
        // match the cipher transformation.
        val builder =
            KeyGenParameterSpec.Builder(Crypto.alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
        kpg.initialize(builder.build())
    }

    /**
     * Initializes a given [KeyPairGenerator] with a
     * [KeyPairGeneratorSpec]
     *
     * @param kpg        The instance of [KeyPairGenerator] to initialize.
     * @param appContext Context of the application.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    private fun initGeneratorWithKeyPairGeneratorSpec(kpg: KeyPairGenerator, appContext: Context) {
        val start = Calendar.getInstance()
        // The certificate is valid from now until 50 years ahead.
        val end = Calendar.getInstance().apply { add(Calendar.YEAR, 50) }
        val builder = KeyPairGeneratorSpec.Builder(appContext)
            .setAlias(Crypto.alias)
            // The subject used for the self-signed certificate of the generated pair
            .setSubject(X500Principal("CN=${Crypto.alias} CA Certificate"))
            // The serial number used for the self-signed certificate of the generated pair.
            .setSerialNumber(BigInteger.ONE)
            // Date range of validity for the generated pair.
            .setStartDate(start.time)
            .setEndDate(end.time)
        kpg.initialize(builder.build())
    }
}
