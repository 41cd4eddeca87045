package com.mivorio.dev281819.app309019;

/**
 * One running download of FileDownloader: StreamBlockChecker.download stops when cancelled is set
 * and reports its progress here.
 */
final class DownloadTask {

    /** Set from the main thread (cancel, onDestroy), read by the download thread. */
    volatile boolean cancelled;

    private final FileDownloader downloader;
    private final String uri;
    private int lastPercent = -1;

    DownloadTask(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    /**
     * Broadcasts PROGRESS when the whole percent changes; with an unknown total (-1) once per
     * 64 KB.
     */
    void progress(long bytesRead, long totalBytes) {
        int percent = totalBytes > 0 ? (int) (bytesRead * 100 / totalBytes) : (int) (bytesRead >> 16);
        if (percent != lastPercent) {
            lastPercent = percent;
            downloader.broadcastProgress(uri, bytesRead, totalBytes);
        }
    }
}
