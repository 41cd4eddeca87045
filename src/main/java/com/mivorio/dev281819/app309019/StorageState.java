/*
 * Two static checks of the external storage state reported by Environment.
 */
package com.mivorio.dev281819.app309019;

import android.os.Environment;

/**
 * State of the external storage, which holds the download cache when it is mounted.
 */
final class StorageState {

    /**
     * A read-only mount counts for reading but not for writing.
     */
    static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Only a fully mounted volume is writable.
     */
    static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
