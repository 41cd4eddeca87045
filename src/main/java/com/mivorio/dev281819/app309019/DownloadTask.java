/*
 * Throttles progress reports so that a broadcast goes out only when the whole percentage changes.
 */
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
    /**
     * Starts at -1 so the first call with a known total broadcasts even at 0%.
     */
    private int lastPercent = -1;

    DownloadTask(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    /**
     * Broadcasts PROGRESS when the whole percent changes; not with an unknown total (-1), which
     * gives no percent.
     */
    void progress(long bytesRead, long totalBytes) {
        // Example with a total of 200: 3 bytes give 1%, 4 give 2% and broadcast, 5 give 2% again
        // and stay silent.
        int percent = totalBytes > 0 ? (int) (bytesRead * 100 / totalBytes) : lastPercent;
        if (percent != lastPercent) {
            lastPercent = percent;
            downloader.broadcastProgress(uri, bytesRead, totalBytes);
        }
    }
}
