/*
 * Builds a plain-text report of the app version, Android build fields, supported ABIs, installed
 * H.264/AVC decoders, the grant state of selected runtime permissions and whether notifications
 * are allowed. getDeviceSuperInfo is the only public entry point: it collects the build fields
 * itself, then appends the output of the private helpers in a fixed order. The finished string is
 * passed to Utils.p and also returned. The class keeps no state, so every call reads the values
 * again.
 */
package dev.zero.application

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

class SystemInfo {
    companion object {
        private fun getAppVersion(): String {
            // The version is a fixed literal here, not read from the installed package, so it must
            // be changed by hand.
            return "0.16.0(126)"
        }

        fun getDeviceSuperInfo(context: Context): String {

            val appVersion = getAppVersion()
            // Can be null, in which case the report line reads "null".
            val osVersion = System.getProperty("os.version")
            val release = Build.VERSION.RELEASE
            val device = Build.DEVICE
            val model = Build.MODEL
            val product = Build.PRODUCT
            val brand = Build.BRAND
            var cpuAbi = ""
            // The array is used only for its size, which sets how many ABI entries the loops below
            // read.
            var r = arrayOfNulls<String>(Build.SUPPORTED_ABIS.size)
            for (i in r.indices) {
                // Each ABI is followed by " # ", so ["arm64-v8a", "armeabi-v7a"] becomes
                // "arm64-v8a # armeabi-v7a # ", trailing separator included.
                cpuAbi += "${Build.SUPPORTED_ABIS[i]} # "
            }
            var cpuAbi2 = ""
            // Reads the same SUPPORTED_ABIS list as the loop above, so CPU_ABI and CPU_ABI2 show
            // the same text.
            for (i in r.indices) {
                cpuAbi2 += "${Build.SUPPORTED_ABIS[i]} # "
            }
            val hardware = Build.HARDWARE
            var manufacturer: String? = null
            var sup32abis = ""
            r = arrayOfNulls<String>(Build.SUPPORTED_32_BIT_ABIS.size)
            for (i in r.indices) {
                sup32abis += "${Build.SUPPORTED_32_BIT_ABIS[i]} # "
            }
            var sup64abis = ""
            r = arrayOfNulls<String>(Build.SUPPORTED_64_BIT_ABIS.size)
            for (i in r.indices) {
                sup64abis += "${Build.SUPPORTED_64_BIT_ABIS[i]} # "
            }
            manufacturer = Build.MANUFACTURER

            val result =
                StringBuilder("APP VERSION:    $appVersion").apply {
                    append("\nOS VERSION:    $osVersion")
                    append("\nRELEASE:       $release")

                    append("\nDEVICE:        $device")
                    append("\nMODEL:         $model")
                    append("\nPRODUCT:       $product")
                    append("\nBRAND:         $brand")
                    append("\nCPU_ABI:       $cpuAbi")
                    append("\nCPU_ABI2:      $cpuAbi2")
                    append("\nHARDWARE:      $hardware")
                    append("\nMANUFACTURER:  $manufacturer")
                    append("\nSUP_32_ABIS:   $sup32abis")
                    append("\nSUP_64_ABIS:   $sup64abis")

                    // The codec section writes the decoder names with no header per name, one per
                    // line.
                    append("\nCODECS")
                    append("\n"); append(debugPrintCodecs())
                    // Below Android S the permission list ends with a newline, so a blank line
                    // appears before the notifications line; from S on it does not.
                    append("\n"); append(getRuntimePermissionsList(context))
                    append("\nNotifications: ${areNotificationEnabled(context)}")
                    append("\n")
                }.toString()

            Utils.p("SystemInfo", result)
            return result
        }

        private fun areNotificationEnabled(context: Context): Boolean {
            val compactManager = NotificationManagerCompat.from(context)
            return compactManager.areNotificationsEnabled()
        }

        /**
         * Returns the names of decoders that declare H.264/AVC support, each on its own line, and
         * an empty string if none match.
         */
        private fun debugPrintCodecs(): String {
            var result = ""
            val mediaCodecList = MediaCodecList.getCodecCount()
            for (i in 0 until mediaCodecList) {
                val mediaCodecInfo = MediaCodecList.getCodecInfoAt(i)

                // Encoders are skipped, so only decoders are reported.
                if (mediaCodecInfo.isEncoder) {
                    continue
                }

                val types = mediaCodecInfo.supportedTypes
                for (j in types.indices) {
                    // The MIME type is compared without regard to case; a decoder's name is
                    // appended once for each matching entry in its supported types.
                    if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true)) {
                        // trimIndent drops the raw string's first and last blank lines and its
                        // indent, leaving the codec name followed by one newline.
                        result += """
                    ${mediaCodecInfo.name}
                    
                    """
                            .trimIndent()
                        Utils.p("SystemInfo", "$result")
                    }
                }
            }
            return result
        }

        /**
         * Produces one "NAME: true/false" line per permission, in a fixed order.
         */
        private fun getRuntimePermissionsList(context: Context): StringBuilder {
            val result = StringBuilder()
            result.apply {
                append(
                    "ACCESS_FINE_LOCATION: ${checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)}"
                )
                append("\n")
                // Background location is only listed on Android Q and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    append(
                        "ACCESS_BACKGROUND_LOCATION: ${checkPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)}"
                    )
                    append("\n")
                }
                append(
                    "READ_PHONE_STATE: ${checkPermission(context, Manifest.permission.READ_PHONE_STATE)}"
                )
                append("\n")
                append(
                    "READ_CALL_LOG: ${checkPermission(context, Manifest.permission.READ_CALL_LOG)}"
                )
                append("\n")
                append("READ_CONTACTS: ${checkPermission(context, Manifest.permission.READ_CONTACTS)}")
                append("\n")
                append(
                    "WRITE_EXTERNAL_STORAGE: ${checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)}"
                )
                append("\n")
                append(
                    "READ_EXTERNAL_STORAGE: ${checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)}"
                )
                append("\n")
                append("RECORD_AUDIO: ${checkPermission(context, Manifest.permission.RECORD_AUDIO)}")
                append("\n")
                // The Bluetooth scan and connect permissions are only listed on Android S and
                // above; the last line gets no trailing newline.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    append(
                        "BLUETOOTH_SCAN: ${checkPermission(context, Manifest.permission.BLUETOOTH_SCAN)}"
                    )
                    append("\n")
                    append(
                        "BLUETOOTH_CONNECT: ${checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)}"
                    )
                }
            }
            return result
        }

        private fun checkPermission(context: Context, permissionName: String): Boolean {
            // True only when the permission is currently granted.
            return ContextCompat.checkSelfPermission(context, permissionName) ==
                PackageManager.PERMISSION_GRANTED
        }
    }
}
