/*
 * Turns a string into a 512 by 512 black-and-white QR code bitmap. The QR content is a fixed
 * confirmation URL that ends in the string's SHA-1 digest written in hex. getQrCodeBitmap calls
 * getURLHash, encodes the result with ZXing and copies each matrix cell into a pixel. getHash does
 * the same digest and hex steps but returns the hex without the URL.
 */
package dev.zero.qr

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.security.MessageDigest

class QrCodeGenerator {

    fun getQrCodeBitmap(value: String): Bitmap {
        val width = 512
        val height = 512
        val hints = HashMap<EncodeHintType, Int>()
        hints[EncodeHintType.MARGIN] = 1
        val writer = QRCodeWriter()
        // The QR code holds the URL from getURLHash, not the raw value. QrCodeReader later passes
        // on only the last path segment of the scanned URL, which is this hex digest.
        val bitMatrix = writer.encode(getURLHash(value), BarcodeFormat.QR_CODE, width, height)
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bmp.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }

    fun getHash(value: String): String {
        val md = MessageDigest.getInstance("SHA1")
        md.reset()
        md.update(value.encodeToByteArray())
        val digest = md.digest()
        var result = ""
        for (b in digest) {
            // Adds 0x100 and drops the first character to pad a small byte with a leading zero:
            // byte 5 gives 261, then "105", then "05".
            var string = (b + 0x100).toString(16)
            string = string.substring(1)
            result += string
        }
        return result
    }

    fun getURLHash(value: String): String {
        val md = MessageDigest.getInstance("SHA1")
        md.reset()
        md.update(value.encodeToByteArray())
        val digest = md.digest()
        var result = ""
        for (b in digest) {
            var string = (b + 0x100).toString(16)
            string = string.substring(1)
            result += string
        }
        return "https://intercom.example/api/contracts/confirm/$result"
    }
}
