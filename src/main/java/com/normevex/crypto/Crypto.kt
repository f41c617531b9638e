package com.normevex.crypto

import android.os.Build

/**
 * The library's settings: the key store alias of its key and which kind of key it uses. The
 * Android key store generates symmetric (AES) keys from API 23 on; older devices use an RSA pair.
 */
object Crypto {
    const val alias = "com.normevex.crypto.key"

    val hasMarshmallow: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun useSymmetric(): Boolean = hasMarshmallow
}
