package com.normevex.crypto

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.util.ReflectionHelpers
import stubs.keystore.AndroidKeyStoreProvider
import android.util.Base64

/** Symmetric mode: the key store makes AES keys (API 23 and later, as on this host). */
@RunWith(RobolectricTestRunner::class)
class EncryptionHelperTest {
    @Test
    fun encryptsAndDecryptsWithAnAesKeyAndCarriesTheIv() {
        AndroidKeyStoreProvider.install()
        assertTrue(Crypto.useSymmetric())
        KeyStoreHelper.generateSymmetricKey()
        val helper = EncryptionHelper.getInstance()

        val one = helper.encrypt("первая строка")!!
        val two = helper.encrypt("second")!!
        assertEquals("первая строка", helper.decrypt(one))
        assertEquals("second", helper.decrypt(two))
        // "<Base64 IV>]<Base64 ciphertext>": a 16-byte IV, fresh for each call.
        assertEquals(16, Base64.decode(one.substringBefore("]"), Base64.DEFAULT).size)
        assertNotEquals(one.substringBefore("]"), helper.encrypt("первая строка")!!.substringBefore("]"))
        assertNull(helper.encrypt(null))
        assertNull(helper.decrypt(null))
        assertNull(helper.decrypt("no separator"))
    }
}

/**
 * Asymmetric mode: a device before API 23 gets an RSA pair. Another Conscrypt mode (RSA needs only
 * the JDK's providers) gives this class a sandbox of its own, so Crypto is read afresh with the
 * older SDK level; the level is put back for the classes that share this sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class EncryptionHelperAsymmetricTest {
    @Test
    fun encryptsWithThePublicKeyAndDecryptsWithThePrivateOne() {
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            assertFalse(Crypto.useSymmetric())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        AndroidKeyStoreProvider.install()
        KeyStoreHelper.generateAsymmetricKeys(org.robolectric.RuntimeEnvironment.getApplication())
        val helper = EncryptionHelper.getInstance()

        val one = helper.encrypt("первая строка")!!
        val two = helper.encrypt("second")!!
        assertFalse(one.contains("]"))
        assertEquals("первая строка", helper.decrypt(one))
        assertEquals("second", helper.decrypt(two))
        assertNull(helper.encrypt(null))
    }
}
