/*
 * Appends tagged, timestamped lines to a log file in the app's files directory, but only while a
 * boolean config flag is on. write() echoes every message through Utils.p, checks the flag, and
 * records the caller's frame. It then queues an RxJava task on the io scheduler, which holds a
 * lock on the companion object while it gets or creates the file, trims it if it is over 10 MB,
 * and appends one line. enableLogging sets the flag that write() reads.
 */
package dev.zero.application.logcollector

import android.util.Log
import dev.zero.application.Config
import dev.zero.application.MultimediaDirectories
import dev.zero.application.Utils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.util.Arrays
import java.util.Calendar
import java.util.Locale

class LogCollector {

    companion object {

        private const val TAG = "LogCollector"

        private val PATH = MultimediaDirectories.getFilesDir()


        @JvmStatic
        fun write(tag: String?, msg: String?) {
            Utils.p(tag, msg.toString())
            if (!isLoggingEnabled()) {
                return
            } else {
                // frame of the code that called write(), taken before the hop to the io thread
                val stackTraceElement: StackTraceElement =
                    Thread.currentThread().stackTrace[3]
                val onSubscribe = Observable.fromCallable {
                    // Locking on the companion object keeps io threads from running concurrent
                    // write() calls through the trim and the append at the same time, so a trim
                    // cannot rewrite the file while another line is being appended.
                    synchronized(LogCollector) {
                    val logFile = getLogFile()
                    // Trimming runs before each append, so the file can pass 10 MB by at most one
                    // line before the next write cuts it back.
                    clearFile(logFile)
                    try {
                        // The true flag opens the FileWriter in append mode, so earlier lines are
                        // kept.
                        val buf = BufferedWriter(
                            FileWriter(
                                logFile,
                                true
                            )
                        )
                        try {
                        val claz = stackTraceElement.className
                        val method: String = stackTraceElement.methodName
                        val ln = stackTraceElement.lineNumber.toString()
                        val date = getFormattedDate()
                        buf.append(date)
                        // A null tag is formatted as "[null]", and a null msg below is appended as
                        // "null".
                        buf.append(String.format(" [%s] ", tag))
                        buf.append(
                            String.format(
                                " Line: %s",
                                ln
                            ).toString() + " Method: $method" + " "
                        )
                        buf.append(msg)
                        buf.newLine()
                        } finally {
                            buf.close()
                        }
                        Log.e(TAG, "log was wrote")
                    } catch (e: IOException) {
                        Log.e(TAG, "log not wrote")
                        e.printStackTrace()
                    }
                    }
                }.subscribeOn(Schedulers.io())
                // The subscription is started here and not kept, so write() returns at once
                // without waiting for the disk write.
                onSubscribe.subscribe()
            }
        }

        @JvmStatic
        fun enableLogging(enable: Boolean) {
            Config.setBool("ENABLE_LOGGING_KEY", enable)
        }

        /**
         * Opening a PrintWriter on the file truncates it to zero length, so this empties the log.
         */
        @Throws(FileNotFoundException::class)
        private fun clearLogFile() {
            Log.d(TAG, "clear log file")
            val writer =
                PrintWriter(getLogFile())
            writer.print("")
            writer.close()
        }

        fun getLogFile() : File {
            val directory =File(PATH)
            // mkdirs returns false both when the directory already exists and when it cannot be
            // created, so this branch logs in either case.
            if (!directory.mkdirs()) {
                Log.d(TAG, "Directory is already exist: " + directory.absolutePath)
            }
            val file = File("$PATH/domofon.log")
            try {
                // createNewFile returns true only when it creates the file now, and false when the
                // file already exists.
                val newFile: Boolean = file.createNewFile()
                Log.d(TAG, file.absolutePath+" ALREADY WAS CREATED: "+newFile)
            } catch (e: IOException) {
                Log.d(TAG, "error while creating file: " + Arrays.toString(e.stackTrace))
                e.printStackTrace()
            }
            // The File is returned even if creating it failed, so callers must handle a path that
            // may not exist.
            return file
        }

        /**
         * Joins each element's toString with no separator. A null or empty array gives an empty
         * string.
         */
        fun buildStackTraceString(stackTrace : Array<StackTraceElement>? ): String {
            val sb = StringBuilder()
            if (stackTrace != null && stackTrace.isNotEmpty()) {
                for (elem in stackTrace) {
                    sb.append(elem.toString())
                }
            }
            return sb.toString()
        }

        private fun clearFile(file: File) {
            try {
                if (!file.exists() || !file.isFile) {
                    Utils.p(TAG,"Указанный путь не ведет к файлу.")
                    return
                }
                val fileSize = file.length()
                // 10 × 1024 × 1024 = 10,485,760 bytes.
                val maxFileSize = 10 * 1024 * 1024 // 10 МБ в байтах
                if (fileSize > maxFileSize) {
                    // This is half the file size in bytes. For a 12 MB file it is 6,291,456.
                    val linesToKeep = fileSize /2
                    val bufferedReader = BufferedReader(FileReader(file))
                    val remainingLines = StringBuilder()
                    var currentSize = 0L
                    var line: String? = null
                    try {

                    // Lines are read from the start of the file until the counted characters reach
                    // that half. The oldest lines are kept, and the rest are dropped. The count
                    // uses characters, not encoded bytes.
                    while (currentSize < linesToKeep && bufferedReader.readLine().also { line = it } != null) {

                        try {
                         remainingLines.append(line).append("\n")
                        // The + 1 counts the newline that readLine strips. For example, a
                        // 99-character line adds 100.
                        currentSize += (line!!.length + 1) // Учитываем длину строки + символ новой строки
                             } catch (e: OutOfMemoryError) {
                                Utils.e(TAG, "Произошла ошибка: ${e.message}")
                                // On OutOfMemoryError, the file on disk is emptied.
                                clearLogFile()
                                }
                    }
                    } finally {
                        bufferedReader.close()
                    }

                    // Запись оставшихся строк в файл
                    val fileOutputStream = FileOutputStream(file)
                    try {
                        fileOutputStream.write(remainingLines.toString().toByteArray())
                    } finally {
                        fileOutputStream.close()
                    }
                    Utils.p(TAG,"Файл обрезан до 10 МБ.")
                } else {
                    Utils.p(TAG,"Размер файла не превышает 10 МБ. Нет необходимости обрезать.")
                }
            } catch (e: Exception) {
                Utils.e( TAG,"Произошла ошибка: ${e.message}")
            }
        }

        private fun getFormattedDate(): String {
            val calendar = Calendar.getInstance()
            // Gives day-month-year hour:minute:second, zero-padded, with a trailing space that
            // separates it from the tag. Calendar.MONTH starts at 0, so 1 is added.
            return String.format(
                Locale.getDefault(),
                "%02d-%02d-%04d %02d:%02d:%02d ",
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
            )
        }

        private fun isLoggingEnabled(): Boolean {
           // The default is false, so nothing is written to the file until enableLogging(true) has
           // stored the key.
           return  Config.getBool("ENABLE_LOGGING_KEY", false)
        }

    }

}
