/*
 * Writes the download cache index in the background and mirrors AudioCacheLoader. On the worker
 * thread it writes the parcelled AudioCacheMap with AudioCacheMap.write into an AtomicFile, then
 * reports by broadcast.
 */
package com.mivorio.dev281819.app309019;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given in extra.AUDIO_CACHE to the private app file named in
 * extra.FILENAME, then broadcasts AudioCacheSaver.broadcast.SAVED or ERROR with that file name.
 * AtomicFile keeps the old file whole if the write fails half way.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        String result = "SAVED";
        AtomicFile file = new AtomicFile(getFileStreamPath(fileName));
        // The stream is declared outside the try so failWrite can reach it. It is still null if
        // startWrite itself threw.
        FileOutputStream stream = null;
        try {
            stream = file.startWrite();
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
            cache.write(out);
            // Flush moves the buffered bytes into the file stream before finishWrite commits it;
            // without the flush, the tail of the data would be missing from the saved file.
            out.flush();
            file.finishWrite(stream);
        } catch (IOException e) {
            e.printStackTrace();
            // failWrite discards the new data, so the previous file stays as the current one.
            file.failWrite(stream);
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the loader's reply, no map is sent back; only the name identifies the reply.
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        sendBroadcast(broadcast);
    }
}
