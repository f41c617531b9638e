/*
 * Signals an incoming call, choosing between a call-waiting tone, a looping melody or vibration.
 * startPlaying checks the audio mode first: if the device is already in a call or ringing mode, it
 * plays only a tone. Otherwise it follows the ringer mode and arms a one-minute timer that stops
 * everything. All players sit in shared object-level fields, and each start path releases its
 * previous instance first. stopPlaying releases every player and turns the speakerphone off.
 */
package dev.zero.sippanel

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator

import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector

import java.util.Timer
import java.util.TimerTask

object RingtoneHelper {

    /**
     * Kept here so stopPlaying and isPlaying can reach the player created in
     * prepareAndStartMediaPlayer; it is null when nothing has been started or after release.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var toneGenerator: ToneGenerator? = null
    private var vibrator: Vibrator? = null
    /**
     * Only the most recently started timer may stop ringing, because the scheduled task compares
     * itself against this field.
     */
    private var stopRingingTimer: Timer? = null
    private val CALL_MELODY: Int = R.raw.sip_call_melody

    fun startPlaying(context: Context) {
        LogCollector.write("~~~ INCOMING_CALL", "Старт рингтона или вибрации...")
        // No stop timer is armed on this path, so ending the tone is left to stopPlaying.
        if (isExistActiveCall(context)) {
            releaseToneGenerator()
            prepareAndStartToneGenerator()
        } else {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Silent mode matches neither branch, so nothing sounds, but the timer below is still
            // armed.
            when (audioManager.ringerMode) {
                AudioManager.RINGER_MODE_VIBRATE -> {
                    prepareAndStartVibrator(context)
                }
                AudioManager.RINGER_MODE_NORMAL -> {
                    // The speakerphone is switched on so the melody is heard aloud; stopPlaying
                    // switches it back off.
                    RingtoneHelper.setSpeakerphoneOn(context, true)
                    releaseMediaPlayer()
                    prepareAndStartMediaPlayer(context)
                }
            }
            startStopRingingTimer(context)
        }
    }

    fun stopPlaying(context: Context) {
        RingtoneHelper.setSpeakerphoneOn(context, false)
        releaseMediaPlayer()
        releaseToneGenerator()
        releaseVibrator()
    }

    /**
     * Only the media player is checked, so a tone or vibration reports false, and triggerRingtone
     * then starts again rather than stopping.
     */
    fun isPlaying() = mediaPlayer?.isPlaying ?: false

    fun triggerRingtone(context: Context) {
        if (isPlaying()) stopPlaying(context) else startPlaying(context)
    }

    private fun prepareAndStartToneGenerator() {
        // The tone plays on the music stream at full ToneGenerator volume.
        toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
        toneGenerator!!.startTone(ToneGenerator.TONE_SUP_CALL_WAITING)
    }

    private fun prepareAndStartMediaPlayer(context: Context) {
        MediaPlayer().apply {
            mediaPlayer = this
            setDataSource(context, Utils.getResourceUri(context, CALL_MELODY))
            setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            isLooping = true
            // prepareAsync returns at once; the prepared listener starts playback when loading
            // finishes, and isLooping repeats the melody until it is released.
            prepareAsync()
            setOnPreparedListener { it.start() }
        }
    }

    private fun prepareAndStartVibrator(context: Context) {
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val pattern = longArrayOf(0, 300, 200, 600, 500, 500, 400, 700, 700)
        // Repeat index 0 loops the waveform from its start until releaseVibrator cancels it; API
        // 26 and up use VibrationEffect, and older versions use the array overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator!!.vibrate(
            VibrationEffect.createWaveform(
                pattern,
                0
            )
        ) else vibrator!!.vibrate(pattern, 0)
    }

    private fun releaseToneGenerator() {
        toneGenerator?.run {
            stopTone()
            release()
            toneGenerator = null
        }
    }

    private fun releaseMediaPlayer() {
        try {
            // stop is called only on a playing player; an exception from stop or release is logged
            // and swallowed, and the field then keeps its old value.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            Utils.p("RingtoneHelper", "releaseMediaPlayer() # ${e.message}")
        }
    }

    private fun releaseVibrator() {
        vibrator?.run {
            cancel()
            vibrator = null
        }
    }

    private fun setSpeakerphoneOn(context: Context, boolean: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.isSpeakerphoneOn = boolean
    }

    private fun isExistActiveCall(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // MODE_RINGTONE counts as active too, so a ring that arrives while the device is already
        // ringing gets the tone instead of the melody.
        return audioManager.mode == AudioManager.MODE_IN_CALL || audioManager.mode == AudioManager.MODE_RINGTONE
    }

    // Stops ringing and removes the notification after one minute.
    private fun startStopRingingTimer(context: Context) {
        // Cancelling the previous timer keeps repeated startPlaying calls to one deadline, counted
        // from the latest call.
        stopRingingTimer?.cancel()
        stopRingingTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // The task runs on the timer's background thread, so the stop is posted to the
                    // main looper.
                    Handler(Looper.getMainLooper()).post {
                        // Suppose one ring starts at 0 s and another at 30 s. The first timer is
                        // replaced, so even a post it already queued is skipped here, and the stop
                        // happens at 90 s.
                        if (stopRingingTimer === this@apply) {
                            NotificationHelper.cancel(context)
                            stopPlaying(context)
                        }
                    }
                    // This ends the timer's thread once its single task has run.
                    this@apply.cancel()
                }
            }, 60 * 1000)
        }
    }
}
