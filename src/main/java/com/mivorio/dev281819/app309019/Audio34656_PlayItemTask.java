/*
 * Runnable that closes the progress dialog, clears the lookup state and opens dialog 2 from the
 * item's own fields alone.
 */
package com.mivorio.dev281819.app309019;

/**
 * Opens dialog 2 with only the item's own title and description. Artist, album, year and stats are
 * always blank here.
 */
final class Audio34656_PlayItemTask implements Runnable
{
    final Audio34656 activity;

    final AudioItem item;

    Audio34656_PlayItemTask(final Audio34656 audio, final AudioItem item)
    {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 and the info task are cleared first, as in the metadata callback.
        activity.removeDialog(Audio34656.GET_METADATA_PROGRESS_DIALOG);
        Audio34656.clearInfoTask(activity);
        // Unlike the metadata callback, the reset here runs before the fields are filled. Both
        // paths still reach showDialog with the flag set.
        Audio34656.resetInfoDialog(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio34656.prepareInfoDialog(activity);
        // The flag is set just before showDialog so the dialog's close listeners have something to
        // clear.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio34656.TRACK_INFO_DIALOG);
    }
}
