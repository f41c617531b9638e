package dev.zero.application

import android.app.Application
import android.os.Environment

class MultimediaDirectories {
    companion object {
        fun getFilesDir(): String {
            // This is the app's internal storage and, unlike the other paths here, has no trailing
            // slash.
            Utils.p("MultimediaDirectories", "files dir: ${MyApp.getInstance().filesDir.absolutePath}")
            return MyApp.getInstance().filesDir.absolutePath
        }

        /**
         * Retrieves a public directory path on external media shared across all apps
         * for saving/storing downloaded/created files if needed on a gallery.
         *
         * @return Media directory of the whole Domofon application in external storage.
         */
        fun getGalleryAlbumDirectory(): String {
            // This is the shared Pictures directory. The trailing slash lets callers append a file
            // name directly.
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Domofon/"
        }

        /**
         * @param application Any context to complete the action.
         * @return Media directory of the whole Domofon application in private(scoped) external storage.
         */
        fun getFilesDirectory(application: Application): String {
            // getExternalFilesDir returns null when external storage is unavailable, and
            // StringBuilder then appends the text "null", giving "null/media/".
            return StringBuilder().append(application.getExternalFilesDir(null)?.absolutePath)
                    .append("/media/")
                    .toString()
        }

        /**
         * @param application Any context to complete the action.
         * @return Media directory of whole Domofon application for Photos in private(scoped) external storage.
         */
        fun getPhotoDirectory(application: Application): String {
            // Photo and thumb share the same Pictures base, and thumb/ is nested inside Photo/, so
            // a listing of Photo/ also contains the thumb directory.
            return StringBuilder().append(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath)
                    .append("/Photo/")
                    .toString()
        }

        /**
         * @param application Any context to complete the action.
         * @return Media directory of whole Domofon application for Photos thumbnail cache in private(scoped) external storage.
         */
        fun getPhotoThumbDirectory(application: Application): String {
            return StringBuilder().append(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath)
                    .append("/Photo/thumb/")
                    .toString()
        }

        /**
         * @param application Any context to complete the action.
         * @return Media directory of whole Domofon application for Video in private(scoped) external storage.
         */
        fun getVideoDirectory(application: Application): String {
            // This uses the Movies base rather than Pictures and has the same null behaviour as
            // above.
            return StringBuilder().append(application.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath)
                    .append("/Video/")
                    .toString()
        }
    }
}
