/*
 * The kinds of source ManagedMediaPlayer records, with NONE meaning no source is set.
 */
package com.mivorio.dev281819.app309019;

public enum DataSourceType {
        NONE,
        FILE_DESCRIPTOR,
        PATH_OR_URL,
        CONTENT_URI;

}
