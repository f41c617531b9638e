package dev.zero.application

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.MediaScannerConnection
import android.os.Build
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.math.pow
import kotlin.math.sqrt

fun hideSystemUI(window: Window, mainContainer: View) {
    // Lets the layout draw under the status and navigation bars; showSystemUI sets this back to
    // true.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val windowInsetsController = WindowInsetsControllerCompat(window, mainContainer)
    // A swipe from the screen edge shows the bars only for a moment, and they hide again without
    // another call.
    windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    windowInsetsController.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
}

fun showSystemUI(window: Window, mainContainer: View) {
    WindowCompat.setDecorFitsSystemWindows(window, true)
    val windowInsetsController = WindowInsetsControllerCompat(window, mainContainer)
    windowInsetsController.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
}

/**
 *  Scan a new file so that it will show up in photo or gallery viewer
 *
 *  @param context Any context to complete the action.
 *  @param path The file to scan.
 */
fun scanFile(context: Context, path: String?) {
    // A null MIME type array lets the scanner infer each file's type from its extension.
    MediaScannerConnection.scanFile(context, arrayOf(path), null) { scannedPath, uri ->
        Utils.p("ExternalStorage", "Scanned $scannedPath:")
        Utils.p("ExternalStorage", "-> uri=$uri")
    }
}

/**
 * Sets Main Activity layout orientation according to a desired angle of rotation.
 *
 * @param angle the angle for screen rotation in degrees
 */
fun Activity.setOrientation(angle: Int) {
    // Only 180 maps to PORTRAIT, so the -90, 90 and 0 produced by setOrientation() all end up as
    // REVERSE_PORTRAIT.
    requestedOrientation = when (angle) {
        180 -> {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else -> {
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        }
    }
    Utils.p("ANY_EXT_TAG", "requestedOrientation: $requestedOrientation")
}

/**
 * Sets the orientation of the activity from the current display rotation.
 * The angles 0 and 180 are also saved as the launcher rotation angle.
 */
fun Activity.setOrientation() {
    val rotation = when {
        // Activity.display needs API 30 and can be null, and a null rotation falls through to the
        // 0 branch below.
        Build.VERSION.SDK_INT >= 30 -> { // R=API30
            display?.rotation
        }
        else -> {
            @Suppress("DEPRECATION")
            (windowManager.defaultDisplay.rotation)
        }
    }

    Utils.p("ANY_EXT_TAG", "current rotation: $rotation")
    Utils.p("ANY_EXT_TAG", "saved rotation  : ${Config.getLauncherRotationAngle()}")
    /**
     * 0 - 0 deg
     * 1 - 90 deg
     * 2 - 180 deg
     * 3 - 270 deg
     */

    val angle = when (rotation) {
        // Only 0 and 180 are saved as the launcher angle; the side rotations leave the saved value
        // unchanged.
        Surface.ROTATION_90 -> -90
        Surface.ROTATION_270 -> 90
        Surface.ROTATION_180 -> { // 180
            Config.setLauncherRotationAngle(180)
            180
        }
        else -> { // Surface.ROTATION_0 or unknown rotation
            Config.setLauncherRotationAngle(0)
            0
        }
    }
    Utils.p("ANY_EXT_TAG", "angle rotation: $angle")

    setOrientation(angle)
}


/**
 * Determine if current Activity is a tablet or not.
 *
 * @return `true` if the screen diagonal is at least 6.95 inches, `false` otherwise.
 */
fun Activity.isTablet(): Boolean {
    val dm = DisplayMetrics()
    when {
        // getRealMetrics counts the system bar area, and the older getMetrics can leave it out, so
        // older APIs may measure a smaller diagonal. If display is null, dm keeps its zero fields,
        // 0/0 gives NaN, and the result is false.
        Build.VERSION.SDK_INT>= 30 -> { // R=API30
            display?.getRealMetrics(dm)
        }
        else -> {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(dm)
        }
    }
    // Both values are squared inches despite their names. For example, 1080 px at 420 dpi gives
    // 2.57 in and 2340 px gives 5.57 in, so the diagonal is 6.14 and the device is not a tablet.
    val widthInches = (dm.widthPixels / dm.xdpi).toDouble().pow(2.0).toFloat()
    val heightInches = (dm.heightPixels / dm.ydpi).toDouble().pow(2.0).toFloat()
    val diagonalInches = sqrt(widthInches + heightInches)
    return diagonalInches >= 6.95
}
