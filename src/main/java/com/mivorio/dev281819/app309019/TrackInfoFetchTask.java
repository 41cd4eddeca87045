/*
 * Passing true lets AsyncTask interrupt the worker thread of a request already running.
 */
package com.mivorio.dev281819.app309019;

/**
 * A running track-info request (tags or stream statistics) that the dialog can cancel.
 * AsyncTask.cancel(boolean) implements it.
 */
public interface TrackInfoFetchTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
