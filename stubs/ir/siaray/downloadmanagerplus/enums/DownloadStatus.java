/* Stand-in for ir.siaray DownloadManagerPlus (not the real library): a download's state. */
package ir.siaray.downloadmanagerplus.enums;

public enum DownloadStatus { PENDING, RUNNING, PAUSED, SUCCESSFUL, FAILED, CANCELED }
