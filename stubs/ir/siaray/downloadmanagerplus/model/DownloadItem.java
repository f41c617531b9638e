/* Stand-in for ir.siaray DownloadManagerPlus (not the real library): what is known of one download. */
package ir.siaray.downloadmanagerplus.model;

import ir.siaray.downloadmanagerplus.enums.DownloadStatus;

public class DownloadItem {
    long downloadId;
    DownloadStatus downloadStatus;
    String filePath, description, title, token;

    public DownloadItem(long downloadId, DownloadStatus downloadStatus, String filePath, String description, String title, String token) {
        this.downloadId = downloadId;
        this.downloadStatus = downloadStatus;
        this.filePath = filePath;
        this.description = description;
        this.title = title;
        this.token = token;
    }

    public long getDownloadId() { return downloadId; }

    public DownloadStatus getDownloadStatus() { return downloadStatus; }

    public String getFilePath() { return filePath; }

    public String getDescription() { return description; }

    public String getTitle() { return title; }

    public String getToken() { return token; }

    @Override
    public String toString() { return "DownloadItem{" + downloadId + ", " + downloadStatus + ", " + filePath + "}"; }
}
