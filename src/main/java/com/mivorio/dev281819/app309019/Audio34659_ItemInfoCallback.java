/*
 * Holds the AudioItem from construction because the callback receives only the TrackInfo; the
 * item's title and description are used whether or not metadata arrived. Every info field is
 * assigned before prepareInfoDialog and showDialog are called.
 */
package com.mivorio.dev281819.app309019;

/**
 * Fills the info fields from loaded track metadata and opens dialog 2 with them.
 */
final class Audio34659_ItemInfoCallback implements MetadataLoadListener
{
    final Audio34659 activity;

    final AudioItem item;

    Audio34659_ItemInfoCallback(final Audio34659 audio, final AudioItem item)
    {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo info)
    {
        // Dialog 3 and the pending info task are cleared first, whatever the result.
        activity.removeDialog(Audio34659.GET_METADATA_PROGRESS_DIALOG);
        Audio34659.clearInfoTask(activity);
        activity.infoTitle = item.getTitle();
        if (info != null) {
            activity.infoArtist = info.getArtist();
            activity.infoAlbum = info.getAlbum();
            activity.infoYear = info.getYear();
        }
        else {
            // No metadata gives blank strings rather than null in the dialog.
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoStats = "";
        activity.infoDescription = item.getDescription();
        Audio34659.prepareInfoDialog(activity);
        // Set before showDialog. The Audio34659_ClearPending listeners reset it when the dialog closes.
        activity.infoDialogShown = true;
        // resetInfoDialog runs after prepareInfoDialog here but before the fields are filled in
        // Audio34659_PlayItemTask.
        Audio34659.resetInfoDialog(activity);
        activity.showDialog(Audio34659.TRACK_INFO_DIALOG);
    }
}
