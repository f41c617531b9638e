package ru.dordedor.domofon.prodomofon.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * A file path for a shared Uri: file:// gives its path, content:// the media store's DATA column
 * where there is one, else a copy of the content in the cache (providers that give no path).
 */
object FileUriUtils {

    fun getRealPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        runCatching {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { c ->
                val column = c.getColumnIndex(MediaStore.Images.Media.DATA)
                if (column >= 0 && c.moveToFirst() && c.getString(column) != null) return c.getString(column)
            }
        }
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: return null
        val copy = File(File(context.cacheDir, "shared").apply { mkdirs() }, name)
        context.contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } } ?: return null
        return copy.path
    }
}
