/* Stand-in for Fetch2 (fetch2core), not the real library: the block and downloader types the app names. */
package com.tonyodev.fetch2core

/** A part of a download; this stand-in downloads each file in one block. */
interface DownloadBlock {
    val downloadId: Int
    val downloadedBytes: Long
}

/** Fetches a URL with headers into a file, reporting the bytes written so far and the total (-1 when unknown). */
interface Downloader {
    fun download(url: String, headers: Map<String, String>, file: java.io.File, progress: (Long, Long) -> Unit)
}
