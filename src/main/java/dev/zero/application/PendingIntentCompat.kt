package dev.zero.application

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Creates [PendingIntent]s, adding [PendingIntent.FLAG_IMMUTABLE] to the given flags on API 23+.
 *
 * @see .getActivity
 * @see .getBroadcast
 * @see .getService
 * @see .getForegroundService
 * @see .getFromStack
 */
class PendingIntentCompat {

    companion object {
        /**
         * @param flagMutable Flags for the [PendingIntent]; FLAG_IMMUTABLE is added on API 23+.
         * @return A `PendingIntent` that launches an `Activity`.
         */
        fun getActivity(context: Context,
                        requestCode: Int,
                        intent: Intent,
                        flagMutable: Int
        ): PendingIntent {
            // FLAG_IMMUTABLE does not exist before API 23, so older devices get the caller's flags
            // unchanged.
            return when {
                // FLAG_IMMUTABLE is always added from API 23, so the sender can never fill in this
                // Intent later, whatever flagMutable holds. An equal Intent with the same
                // requestCode returns the same PendingIntent, so update and cancel flags decide
                // what happens to an existing one.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.getActivity(context, requestCode, intent, flagMutable or PendingIntent.FLAG_IMMUTABLE)
                else -> PendingIntent.getActivity(context, requestCode, intent, flagMutable)
            }
        }


        /**
         * @param flagMutable Flags for the [PendingIntent]; FLAG_IMMUTABLE is added on API 23+.
         * @return A `PendingIntent` that launches a `BroadcastReceiver`.
         */
        @JvmStatic
        fun getBroadcast(context: Context,
                         requestCode: Int,
                         intent: Intent,
                         flagMutable: Int
        ): PendingIntent {
            return when {
                // This follows the same flag rule as getActivity.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.getBroadcast(context, requestCode, intent, flagMutable or PendingIntent.FLAG_IMMUTABLE)
                else -> PendingIntent.getBroadcast(context, requestCode, intent, flagMutable)
            }
        }


        /**
         * @param flagMutable Flags for the [PendingIntent]; FLAG_IMMUTABLE is added on API 23+.
         * @return A `PendingIntent` that `startService`s a Service.
         */
        fun getService(context: Context,
                       requestCode: Int,
                       intent: Intent,
                       flagMutable: Int
        ): PendingIntent {
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.getService(context, requestCode, intent, flagMutable or PendingIntent.FLAG_IMMUTABLE)
                else -> PendingIntent.getService(context, requestCode, intent, flagMutable)
            }
        }


        /**
         * @param flagMutable Flags for the [PendingIntent]; FLAG_IMMUTABLE is added on API 23+.
         * @return A `PendingIntent` that `startForegroundService`s a Service on API 26+, otherwise `startService`s it.
         */
        @JvmStatic
        fun getForegroundService(context: Context,
                                 requestCode: Int,
                                 intent: Intent,
                                 flagMutable: Int
        ): PendingIntent {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // PendingIntent.getForegroundService exists only from API 26, so API 23–25 falls
                // back to getService while still adding FLAG_IMMUTABLE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    PendingIntent.getForegroundService(context, requestCode, intent, flagMutable or PendingIntent.FLAG_IMMUTABLE)
                else
                    PendingIntent.getService(context, requestCode, intent, flagMutable or PendingIntent.FLAG_IMMUTABLE)
            } else {
                // Below API 23 this is a plain service PendingIntent with the flags unchanged.
                PendingIntent.getService(context, requestCode, intent, flagMutable)
            }
        }


        /** Builds a synthetic back stack for [intent] with [TaskStackBuilder.addNextIntentWithParentStack]
         * and creates a [PendingIntent] for it with [TaskStackBuilder.getPendingIntent].
         *
         * @param flagMutable Flags for the [PendingIntent]; FLAG_IMMUTABLE is added on API 23+.
         * @return A `PendingIntent` that launches the activities of the stack.
         */
        @JvmStatic
        fun getFromStack(context: Context,
                         requestCode: Int,
                         intent: Intent,
                         flagMutable: Int
        ): PendingIntent {
            // The parent activities come from the target's declared parent chain, and intent ends
            // up on top of the back stack.
            val pendingIntent = TaskStackBuilder.create(context).apply {
                addNextIntentWithParentStack(intent)
            }
            return when {
                // The requestCode and flags apply to the whole stack as a single PendingIntent.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> pendingIntent.getPendingIntent(requestCode, flagMutable or PendingIntent.FLAG_IMMUTABLE)
                else -> pendingIntent.getPendingIntent(requestCode, flagMutable)
            }
        }
    }
}
