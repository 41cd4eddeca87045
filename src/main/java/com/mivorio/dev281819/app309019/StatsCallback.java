/*
 * Handles loaded stream stats: it closes the progress dialog, builds the track info title and a
 * shoutcast text block from the stats, and shows the track info dialog with artist, album and year
 * emptied.
 */
package com.mivorio.dev281819.app309019;

final class StatsCallback implements StatsListener {
    final Audio34652 audio;
    final AudioItem item;

    StatsCallback(Audio34652 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    public final void onStatsLoaded(StreamStats info)
    {
        audio.removeDialog(Audio34652.GET_METADATA_PROGRESS_DIALOG);
        audio.trackInfoTask = null;
        // The empty() sentinel is compared by identity; it and null both fall back to the plain
        // item title and no stats text.
        if(info != null && info != StreamStats.empty())
        {
            String newline = System.getProperty("line.separator");
            // A non-empty stream title goes below the item title after a blank line, as item
            // title, two line separators, then stream title.
            if(info.getStreamTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(info.getStreamTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            StringBuilder sb = new StringBuilder();
            // Any nonzero status reads as online.
            if(info.getStatus() != 0)
                sb.append("Status: online").append(newline);
            else
                sb.append("Status: offline").append(newline);
            // Produces e.g. "Current Listeners: 12 (9 unique)".
            sb.append("Current Listeners: ").append(info.getCurrentListeners()).append(" (").append(info.getUniqueListeners()).append(" unique)");
            sb.append(newline);
            sb.append("Peak Listeners: ").append(info.getPeakListeners()).append(newline);
            sb.append("Max Listeners: ").append(info.getMaxListeners()).append(newline);
            sb.append("Bitrate: ").append(info.getBitrate());
            audio.trackInfoShoutcast = sb.toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio34652.TRACK_INFO_DIALOG);
    }
}
