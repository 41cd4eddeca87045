package com.mivorio.dev281819.app309019;

final class InfoUpdateRunnable implements Runnable {
    final Audio34652 audio;
    final AudioItem item;

    InfoUpdateRunnable(Audio34652 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows item info with no tags. trackInfoItem is cleared here before the fields are set, unlike the
     * callbacks.
     */
    public final void run()
    {
        audio.removeDialog(Audio34652.GET_METADATA_PROGRESS_DIALOG);
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio34652.TRACK_INFO_DIALOG);
    }
}
