/*
 * Builds an activity PendingIntent and adds FLAG_IMMUTABLE to the caller's flags from API 23 (M)
 * onward, where that flag exists; on older releases the caller's flags pass through unchanged.
 */
package ru.dordedor.domofon.prodomofon.ble.core.helpers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

class PendingIntentCompat {

    companion object {

        @JvmStatic
        fun getActivity(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or flags)
            else PendingIntent.getActivity(context, requestCode, intent, flags)
        }

    }

}
