/*
 * Keeps the download state of each item (progress, CacheState, cached flag and file name), keyed
 * by the item's uri. Readers never create entries, because getItem returns CacheItem.empty() for
 * unknown ids, while every setter creates the entry on first use through item(). One listener
 * hears state changes. write/read store the items in a file and writeToParcel/createFromParcel
 * send them in intents, and both pairs use the same field order, so they must change together.
 */
package com.mivorio.dev281819.app309019;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download cache index: one CacheItem per item uri. It travels between AudioCacheService and
 * AudioCacheSaver/AudioCacheLoader as a parcelable extra; on disk it is written by write() and read
 * by read(). Methods are synchronized because the cache refresh tasks write from their background
 * threads.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

    /** A shared empty map; AudioCacheService replaces it by its own map. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /** Where the downloaded files go; AudioCacheService.onCreate points it at the app's cache dir. */
    static File directory = new File("audio");

    /**
     * LinkedHashMap keeps insertion order, so write and the parcel list the items in the order
     * they were first set, and read rebuilds that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private String cacheFileName = "";
    /**
     * Only one listener is held: a second addStateListener call replaces the first.
     */
    private CacheStateListener listener;

    public AudioCacheMap() {
    }

    /** The item, created on first write. */
    private CacheItem item(String itemId) {
        CacheItem item = items.get(itemId);
        if (item == null) {
            item = new CacheItem();
            items.put(itemId, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String itemId) {
        CacheItem item = items.get(itemId);
        // The empty item is returned but never added to items, so a lookup does not grow the map.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized void addStateListener(CacheStateListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setItemProgress(String itemId, int progress) {
        item(itemId).progress = progress;
    }

    @Override
    public void setItemProgressState(String itemId, int progress, CacheState state) {
        // This method is not synchronized as a whole, so another thread may run between the
        // progress and the state update, although each call holds the lock.
        setItemProgress(itemId, progress);
        setState(itemId, state);
    }

    /** The listener hears of the change only when the state differs. */
    @Override
    public synchronized void setState(String itemId, CacheState state) {
        CacheItem item = item(itemId);
        if (item.state != state) {
            item.state = state;
            // The listener is called while the map's lock is held, so it must not wait on another
            // thread that needs this map.
            if (listener != null) {
                listener.onItemStateChanged(itemId, state);
            }
        }
    }

    @Override
    public synchronized void setFileName(String itemId, String fileName) {
        // Null becomes "", so write's writeUTF and getFileName's length check never see null.
        item(itemId).fileName = fileName != null ? fileName : "";
    }

    @Override
    public synchronized void setCached(String itemId, boolean cached) {
        item(itemId).cached = cached;
    }

    @Override
    public synchronized boolean contains(String itemId) {
        return items.containsKey(itemId);
    }

    @Override
    public synchronized boolean isCached(String itemId) {
        return getItem(itemId).isCached();
    }

    @Override
    public synchronized CacheState getState(String itemId) {
        return getItem(itemId).getState();
    }

    /**
     * The stored name, else one made from the uri: the hex hash of the uri plus its file
     * extension, e.g. "1a2b3c4d.wav".
     */
    @Override
    public synchronized String getFileName(String itemId) {
        String fileName = getItem(itemId).fileName;
        // A null id could not be hashed, so it gets the stored name unchanged.
        if (fileName.length() > 0 || itemId == null) {
            return fileName;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(itemId);
        // %08x pads to eight hex digits and prints negative hashes in two's complement. For
        // example, hash 31 gives "0000001f" and hash -1 gives "ffffffff". A uri without an
        // extension gets no dot.
        return String.format("%08x", itemId.hashCode()) + (extension.length() > 0 ? "." + extension : "");
    }

    @Override
    public String getFilePath(String itemId) {
        // This method is not synchronized itself: the name comes from the synchronized
        // getFileName, and directory is read without the lock.
        return new File(directory, getFileName(itemId)).getPath();
    }

    /** The item's url, which is its id; empty for unknown ids. */
    @Override
    public synchronized String getUrl(String itemId) {
        // Ids are the uris, so the url needs no field of its own.
        return items.containsKey(itemId) ? itemId : "";
    }

    @Override
    public synchronized String getCacheFileName() {
        return cacheFileName;
    }

    synchronized void setCacheFileName(String cacheFileName) {
        this.cacheFileName = cacheFileName;
    }

    /** Writes the items (not the listener) in the order read() expects. */
    synchronized void write(DataOutputStream out) throws IOException {
        // The layout is the item count, then for each item its key, its state's enum name, cached,
        // progress and file name. Renaming a CacheState constant makes files saved earlier fail to
        // read.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.state.name());
            out.writeBoolean(item.cached);
            out.writeInt(item.progress);
            out.writeUTF(item.fileName);
        }
    }

    synchronized void read(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Entries are merged through item(), so reading into a non-empty map overwrites
            // matching keys and keeps the others.
            CacheItem item = item(in.readUTF());
            item.state = CacheState.valueOf(in.readUTF());
            item.cached = in.readBoolean();
            item.progress = in.readInt();
            item.fileName = in.readUTF();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // Unlike the file format, the parcel also carries cacheFileName. The listener is not
        // written, so a received map has none.
        dest.writeString(cacheFileName);
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.state.name());
            // The boolean goes as the int 1 or 0 and is read back as "nonzero".
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeInt(item.progress);
            dest.writeString(item.fileName);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            // The fields are set without the lock, because the new map is not shared until it is
            // returned.
            map.cacheFileName = source.readString();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                CacheItem item = map.item(source.readString());
                item.state = CacheState.valueOf(source.readString());
                item.cached = source.readInt() != 0;
                item.progress = source.readInt();
                item.fileName = source.readString();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
