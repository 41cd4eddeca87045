/*
 * Carries the item's uri and path from the delete request to the main-thread result, where the
 * service's record for that uri is updated or an error is broadcast.
 */
package com.mivorio.dev281819.app309019;

import java.io.File;

/**
 * Deletes a cached file for AudioCacheService.deleteCachedFile: delete() runs in the background
 * (BackgroundTask), done() on the main thread once the file is checked to be gone.
 */
final class ExistenceCheck {

    private final AudioCacheService service;
    private final String uri;
    private final String path;

    ExistenceCheck(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    /** Returns true when the file no longer exists. */
    boolean delete(String filePath) {
        File file = new File(filePath);
        // A file that is already missing counts as deleted, so a second request for the same path
        // still succeeds.
        return file.delete() || !file.exists();
    }

    /** The item is no longer cached once its file is gone; otherwise an error is broadcast. */
    void done(boolean deleted) {
        // Called from onPostExecute, so these service calls run on the main thread.
        if (deleted) {
            service.setCached(uri, false);
            service.setState(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, "Could not delete " + path);
        }
    }
}
