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
     * Shows item info with no tags. access$4900 runs here before the fields are set, unlike the
     * callbacks.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio34652.access$4200(audio);
        Audio34652.access$4900(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio34652.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
