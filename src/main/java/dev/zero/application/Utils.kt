package dev.zero.application

import android.app.Activity
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import dev.zero.application.network.common.RestService
import dev.zero.application.network.models.ErrorResponse
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * App-wide helpers, called as statics from Java and Kotlin: logging, toasts, string and colour
 * look-ups, dates, connectivity, error messages, system screens, and starting RestService with an
 * action. Every Context parameter may be null (Kotlin fragments pass theirs as is): the helper
 * then does nothing or returns an empty value.
 */
object Utils {

    private const val TAG = "ProDomofon"

    /** Format of formatDate without a pattern: the date alone. */
    private const val DATE_PATTERN = "dd.MM.yyyy"

    /** ISO-8601 in UTC, as the API writes dates and as millisToDateString sends them. */
    private const val ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    private val PARSE_PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    )

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The service newServiceIntent and sendActionToRestService start; MyApp sets RestService. */
    private var serviceClass: Class<out Service>? = null

    @JvmStatic
    fun init(serviceClass: Class<out Service>?) {
        this.serviceClass = serviceClass
    }

    // ---------------------------------------------------------------- logging

    @JvmStatic
    fun p(desc: Any?) {
        Log.d(TAG, desc.toString())
    }

    @JvmStatic
    fun p(tag: String?, desc: Any?) {
        Log.d(tag ?: TAG, desc.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    @JvmStatic
    fun e(t: Throwable?) {
        Log.e(TAG, t?.message ?: t.toString(), t)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: TAG, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?, t: Throwable?) {
        Log.e(TAG, msg.toString(), t)
    }

    @JvmStatic
    fun err(tag: String?, msg: String?, t: Throwable?) {
        Log.e(tag ?: TAG, msg.toString(), t)
    }

    // ---------------------------------------------------------------- toasts

    /** A long toast; safe from any thread (posted to the main thread when needed). */
    @JvmStatic
    fun showToast(context: Context?, @StringRes resId: Int) {
        showToast(context, context?.getString(resId))
    }

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?) {
        toast(context, text, Toast.LENGTH_LONG, false)
    }

    @JvmStatic
    fun showToastShort(context: Context?, text: CharSequence?) {
        toast(context, text, Toast.LENGTH_SHORT, false)
    }

    /** For callers off the main thread: the toast is always posted to the main Looper. */
    @JvmStatic
    fun showToastInNewThread(context: Context?, @StringRes resId: Int) {
        showToastInNewThread(context, context?.getString(resId))
    }

    @JvmStatic
    fun showToastInNewThread(context: Context?, text: CharSequence?) {
        toast(context, text, Toast.LENGTH_LONG, true)
    }

    private fun toast(context: Context?, text: CharSequence?, duration: Int, alwaysPost: Boolean) {
        if (context == null || text == null) return
        val show = Runnable { Toast.makeText(context.applicationContext ?: context, text, duration).show() }
        if (!alwaysPost && Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }

    // ---------------------------------------------------------------- resources

    /** context.getString(id, args); "" without a context. */
    @JvmStatic
    fun format(context: Context?, @StringRes id: Int, vararg args: Any?): String {
        return context?.getString(id, *args) ?: ""
    }

    @JvmStatic
    fun getString(context: Context?, @StringRes id: Int): String {
        return context?.getString(id) ?: ""
    }

    @JvmStatic
    fun getColor(context: Context?, id: Int): Int {
        return if (context == null) 0 else ContextCompat.getColor(context, id)
    }

    /** Uses the system display density, so no Context is needed. */
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }

    /** android.resource://<package>/<id>, e.g. for a raw sound. */
    @JvmStatic
    fun getResourceUri(context: Context?, id: Int): Uri {
        val pkg = context?.packageName ?: MyApp.getInstance()?.packageName
        return Uri.parse("android.resource://$pkg/$id")
    }

    @JvmStatic
    fun fromHtml(html: String?): Spanned {
        return HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    @JvmStatic
    fun fromHtml(context: Context?, @StringRes id: Int): Spanned {
        return fromHtml(context?.getString(id))
    }

    // ---------------------------------------------------------------- dates and phones

    /** The date alone, dd.MM.yyyy. */
    @JvmStatic
    fun formatDate(millis: Long): String {
        return formatDate(Date(millis), DATE_PATTERN)
    }

    @JvmStatic
    fun formatDate(millis: Long, pattern: String?): String {
        return formatDate(Date(millis), pattern)
    }

    @JvmStatic
    fun formatDate(date: Date?): String {
        return formatDate(date, DATE_PATTERN)
    }

    /** "" for a null date (e.g. one parseDate could not read). */
    @JvmStatic
    fun formatDate(date: Date?, pattern: String?): String {
        if (date == null) return ""
        return SimpleDateFormat(pattern ?: DATE_PATTERN, Locale.getDefault()).format(date)
    }

    /**
     * Reads the API's dates: ISO-8601 ("2024-02-20T10:00:00.000Z", with or without millis or
     * zone; no zone means UTC), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or epoch millis. Null when
     * the text is none of these.
     */
    @JvmStatic
    fun parseDate(text: String?): Date? {
        if (text.isNullOrBlank()) return null
        val value = text.trim()
        if (value.all { it.isDigit() }) return value.toLongOrNull()?.let { Date(it) }
        for (pattern in PARSE_PATTERNS) {
            val parser = SimpleDateFormat(pattern, Locale.US)
            parser.timeZone = TimeZone.getTimeZone("UTC")
            parser.isLenient = false
            val date = try { parser.parse(value) } catch (ex: Exception) { null }
            if (date != null) return date
        }
        return null
    }

    /** ISO-8601 in UTC, e.g. 2024-03-01T09:15:00.000Z. */
    @JvmStatic
    fun millisToDateString(millis: Long): String {
        val formatter = SimpleDateFormat(ISO_PATTERN, Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(millis))
    }

    /**
     * A Russian number for display: "9001234567" (or "79001234567", "+7 900 …") gives
     * "+7 (900) 123-45-67". Other texts are returned as they are; null gives "".
     */
    @JvmStatic
    fun getFormattedPhone(phone: String?): String {
        if (phone.isNullOrBlank()) return ""
        val digits = phone.filter { it.isDigit() }
        val ten = when {
            digits.length == 10 -> digits
            digits.length == 11 && (digits[0] == '7' || digits[0] == '8') -> digits.substring(1)
            else -> return phone
        }
        return "+7 (${ten.substring(0, 3)}) ${ten.substring(3, 6)}-${ten.substring(6, 8)}-${ten.substring(8)}"
    }

    // ---------------------------------------------------------------- connectivity and errors

    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasConnection(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        if (cm.activeNetworkInfo?.isConnected == true) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        return false
    }

    /** Like hasConnection, and tells the user (no_internet_connection) when there is none. */
    @JvmStatic
    fun checkConnection(context: Context?): Boolean {
        val connected = hasConnection(context)
        if (!connected) showToast(context, R.string.no_internet_connection)
        return connected
    }

    /**
     * The text to show for a failed request, as RestService's error handling words it: for HTTP
     * errors the server's "message" (401: error_need_auth; no message: network_error_code with
     * the code), timeouts server_timeout, no network no_internet_connection, other I/O errors
     * network_error_message, anything else unhandled_error.
     */
    @JvmStatic
    fun getMessageFromThrowable(context: Context?, t: Throwable?): String {
        if (context == null) return t?.message ?: ""
        return when (t) {
            is HttpException ->
                if (t.code() == 401) context.getString(R.string.error_need_auth)
                else errorBodyMessage(t) ?: context.getString(R.string.network_error_code, t.code())
            is SocketTimeoutException -> context.getString(R.string.server_timeout)
            is ConnectException, is UnknownHostException -> context.getString(R.string.no_internet_connection)
            is IOException -> context.getString(R.string.network_error_message, t.localizedMessage ?: t.javaClass.simpleName)
            else -> {
                val cause = t?.cause
                if (cause != null && cause !== t) getMessageFromThrowable(context, cause)
                else context.getString(R.string.unhandled_error)
            }
        }
    }

    private fun errorBodyMessage(e: HttpException): String? {
        return try {
            val body = e.response()?.errorBody()?.string()
            if (body.isNullOrBlank()) null
            else Gson().fromJson(body, ErrorResponse::class.java)?.message?.takeIf { it.isNotBlank() }
        } catch (ex: Exception) {
            null
        }
    }

    /** Logs the error and shows getMessageFromThrowable's text. */
    @JvmStatic
    fun handleErrorDefault(context: Context?, t: Throwable?) {
        err(TAG, "handleErrorDefault: " + t?.message, t)
        showToast(context, getMessageFromThrowable(context, t))
    }

    // ---------------------------------------------------------------- RestService

    /** An intent for the service given to init (RestService by default) with this action. */
    @JvmStatic
    fun newServiceIntent(context: Context?, action: String?): Intent {
        val cls = serviceClass ?: RestService::class.java
        return if (context != null) Intent(context, cls).setAction(action) else Intent(action)
    }

    @JvmStatic
    fun sendActionToRestService(context: Context?, action: String?) {
        startRestService(context, newServiceIntent(context, action))
    }

    @JvmStatic
    fun sendActionToRestService(context: Context?, action: String?, key: String?, value: String?) {
        startRestService(context, newServiceIntent(context, action).putExtra(key, value))
    }

    @JvmStatic
    fun sendActionToRestService(context: Context?, action: String?, key: String?, value: Int) {
        startRestService(context, newServiceIntent(context, action).putExtra(key, value))
    }

    @JvmStatic
    fun sendActionToRestService(context: Context?, action: String?, key: String?, value: Long) {
        startRestService(context, newServiceIntent(context, action).putExtra(key, value))
    }

    @JvmStatic
    fun sendActionToRestService(context: Context?, action: String?, key: String?, value: Array<out String?>?) {
        val extras = Bundle()
        extras.putStringArray(key, value)
        startRestService(context, newServiceIntent(context, action).putExtras(extras))
    }

    /**
     * startService; where the system refuses a background start, as a foreground service
     * (RestService calls startForeground as soon as it is created).
     */
    private fun startRestService(context: Context?, intent: Intent) {
        if (context == null) return
        try {
            context.startService(intent)
        } catch (ex: IllegalStateException) {
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /** The client flag for RestClient/TokenInterceptor: SIP calls allowed for the chosen contract. */
    @JvmStatic
    fun isSipEnabled(context: Context?): Boolean {
        if (MyApp.getInstance() == null && context != null) Config.init(context)
        return Config.isSipAllowed()
    }

    // ---------------------------------------------------------------- system screens and services

    /** ACTION_VIEW for the address; a new task when the context is not an Activity. */
    @JvmStatic
    fun openUri(context: Context?, uri: String?) {
        if (context == null || uri.isNullOrBlank()) return
        if (!startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))) e(TAG, "no app opens $uri")
    }

    /** The app's page in system settings, where its permissions are. */
    @JvmStatic
    fun openAppPermissionsSettings(context: Context?) {
        if (context == null) return
        startActivity(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.packageName, null)))
    }

    @JvmStatic
    fun openSettings(context: Context?) {
        if (context == null) return
        startActivity(context, Intent(Settings.ACTION_SETTINGS))
    }

    /** The app in the store app, or its store web page when no store app is there. */
    @JvmStatic
    fun openAppOnPlayMarket(context: Context?) {
        if (context == null) return
        val pkg = context.packageName
        if (!startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))) {
            startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
        }
    }

    @JvmStatic
    fun isMIUIU(): Boolean {
        return "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    /** MIUI's own permission editor for this app (autostart, background start); else the app settings. */
    @JvmStatic
    fun showMIUIUPermissions(context: Context?) {
        if (context == null) return
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            .putExtra("extra_pkgname", context.packageName)
        if (!startActivity(context, intent)) openAppPermissionsSettings(context)
    }

    private fun startActivity(context: Context, intent: Intent): Boolean {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (ex: ActivityNotFoundException) {
            false
        } catch (ex: SecurityException) {
            false
        }
    }

    @JvmStatic
    fun isPermissionGranted(context: Context?, permission: String): Boolean {
        if (context == null) return false
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hideKeyboardFrom(context: Context?, view: View?) {
        if (context == null || view == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun vibrate(context: Context?, ms: Int) {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(ms.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(ms.toLong())
            }
        } catch (ex: SecurityException) {
            e(TAG, "vibrate: " + ex.message)
        }
    }
}
