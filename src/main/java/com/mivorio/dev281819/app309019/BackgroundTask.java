/*
 * Moves ExistenceCheck's file deletion onto AsyncTask's worker thread; onPostExecute then runs on
 * the main thread.
 */
package com.mivorio.dev281819.app309019;

import android.os.AsyncTask;

/**
 * Runs an ExistenceCheck: the file given to execute() is deleted off the main thread and the
 * result handed back on it.
 */
final class BackgroundTask extends AsyncTask<String, Void, Boolean> {

    private final ExistenceCheck check;

    BackgroundTask(ExistenceCheck check) {
        this.check = check;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used, so execute() needs at least one argument.
        return Boolean.valueOf(check.delete(paths[0]));
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        check.done(deleted.booleanValue());
    }
}
