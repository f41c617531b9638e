/*
 * Plays the new-photos bell at most once per ten seconds, and only when the bell setting is on,
 * tracking the last attempt in a single file-level timestamp.
 */
package dev.zero.application

import android.content.Context
import android.media.MediaPlayer

private var PLAY_NOTIF_NEW_PHOTOS_TIMESTAMP: Long = 0L

fun Context.playNewPhotosAudio() {
    val currentMillis = System.currentTimeMillis()
    if (PLAY_NOTIF_NEW_PHOTOS_TIMESTAMP > (currentMillis - 10000)) {
        return // it has played already in the last 10 sec
    }
    // The time is stamped before the setting check, so a call made while the bell is off still
    // suppresses further calls for ten seconds.
    PLAY_NOTIF_NEW_PHOTOS_TIMESTAMP = currentMillis

    if (!Config.isPlayBellSound()) {
        return
    }

    val mp: MediaPlayer = MediaPlayer.create(this, R.raw.new_photos_bell)
    mp.setOnCompletionListener { _: MediaPlayer ->
        if (mp.isPlaying) {
            mp.stop()
        }
        // Each call creates its own player, and this releases it once playback ends.
        mp.release()
    }
    if (!mp.isPlaying) {
        mp.start()
    }
}
