package com.mivorio.dev281819.app309019;

final class MetadataCallback implements MetadataListener2 {
    final Audio34652 audio;
    final AudioItem item;

    MetadataCallback(Audio34652 audio, AudioItem item)
    {
        super();
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows the file's tags, with the title and description always taken from the item.
     */
    public final void onMetadataLoaded(TrackInfo info)
    {
        audio.removeDialog(3);
        Audio34652.access$4200(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result clears the tag fields rather than keeping the previous track's values.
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
        Audio34652.access$4600(audio);
        audio.showingTrackInfo = true;
        Audio34652.access$4900(audio);
        audio.showDialog(2);
    }
}
