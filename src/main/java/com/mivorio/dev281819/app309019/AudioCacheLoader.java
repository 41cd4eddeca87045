/*
 * Loads the download cache index in the background. On the IntentService worker thread it reads
 * the AtomicFile named by the intent into a new AudioCacheMap, then reports by broadcast. Every
 * reply carries the file name, but only a successful one carries the map, so a receiver can tell
 * which file a reply is for.
 */
package com.mivorio.dev281819.app309019;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the private app file named in extra.FILENAME into an AudioCacheMap and broadcasts
 * AudioCacheLoader.broadcast.LOADED with it in extra.AUDIO_CACHE, or ERROR. A file that does not
 * exist yet loads as an empty map, so the first save has a name to go to.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = new AudioCacheMap();
        // The name is set before reading, so the map sent back reports its own file through
        // getCacheFileName.
        cache.setCacheFileName(fileName);
        String result = "LOADED";
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(
                    new AtomicFile(getFileStreamPath(fileName)).openRead()));
            try {
                // A read that fails part way leaves a partly filled map, but only a LOADED
                // broadcast carries the map.
                cache.read(in);
            } finally {
                // The finally block closes the stream even when read throws.
                in.close();
            }
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        if (result.equals("LOADED")) {
            broadcast.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
        }
        sendBroadcast(broadcast);
    }
}
