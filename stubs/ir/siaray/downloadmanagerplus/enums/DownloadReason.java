/* Stand-in for ir.siaray DownloadManagerPlus (not the real library): why a download failed. */
package ir.siaray.downloadmanagerplus.enums;

import android.app.DownloadManager;

public enum DownloadReason {
    UNKNOWN(DownloadManager.ERROR_UNKNOWN),
    FILE_ERROR(DownloadManager.ERROR_FILE_ERROR),
    UNHANDLED_HTTP_CODE(DownloadManager.ERROR_UNHANDLED_HTTP_CODE),
    HTTP_DATA_ERROR(DownloadManager.ERROR_HTTP_DATA_ERROR),
    WRITE_EXTERNAL_STORAGE_PERMISSION_REQUIRED(-1);

    private final int value;

    DownloadReason(int value) { this.value = value; }

    public int getValue() { return value; }
}
