/*
 * Listener handed to a metadata lookup for one item. When the result arrives, it copies it into
 * the activity's track-info fields and passes control to the activity's dialog helpers, as the
 * stream and fallback handlers do.
 */
package com.mivorio.dev281819.app309019;

/**
 * Fills the info fields from loaded track metadata and opens dialog 2 with them.
 */
final class Audio34656_ItemInfoCallback implements MetadataLoadListener
{
    final Audio34656 activity;

    final AudioItem item;

    Audio34656_ItemInfoCallback(final Audio34656 audio, final AudioItem item)
    {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo info)
    {
        // Dialog 3 and the pending info task are cleared first, whatever the result.
        activity.removeDialog(Audio34656.GET_METADATA_PROGRESS_DIALOG);
        Audio34656.clearInfoTask(activity);
        // The title always comes from the item, never from the loaded metadata.
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else {
            // No metadata gives blank strings rather than null in the dialog.
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Metadata carries no stream statistics, so that field is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio34656.prepareInfoDialog(activity);
        // Set before showDialog. The Audio34656_ClearPending listeners reset it when the dialog closes.
        activity.showingTrackInfo = true;
        // The reset comes after the flag is set and just before showDialog.
        Audio34656.resetInfoDialog(activity);
        activity.showDialog(Audio34656.TRACK_INFO_DIALOG);
    }
}
