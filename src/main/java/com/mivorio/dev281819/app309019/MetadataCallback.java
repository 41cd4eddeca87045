/*
 * Handles a finished metadata load: it closes the progress dialog, fills the audio screen's track
 * info fields from the item and the loaded tags, and shows the track info dialog. A null info
 * leaves artist, album and year empty; the shoutcast text is emptied in both cases.
 */
package com.mivorio.dev281819.app309019;

final class MetadataCallback implements MetadataLoadListener {
    final Audio34652 audio;
    final AudioItem item;

    MetadataCallback(Audio34652 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo info)
    {
        audio.removeDialog(Audio34652.GET_METADATA_PROGRESS_DIALOG);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        if(info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio34652.TRACK_INFO_DIALOG);
    }
}
