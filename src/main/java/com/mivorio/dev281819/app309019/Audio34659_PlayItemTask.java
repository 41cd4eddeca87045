/*
 * Shows the track-info dialog from the AudioItem alone, following the same steps as
 * Audio34659_ItemInfoCallback except that resetInfoDialog runs before the fields are filled.
 */
package com.mivorio.dev281819.app309019;

/**
 * Opens dialog 2 with only the item's own title and description. Artist, album, year and stats are
 * always blank here.
 */
final class Audio34659_PlayItemTask implements Runnable
{
    final Audio34659 activity;

    final AudioItem item;

    Audio34659_PlayItemTask(final Audio34659 audio, final AudioItem item)
    {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 and the info task are cleared first, as in the metadata callback.
        activity.removeDialog(Audio34659.GET_METADATA_PROGRESS_DIALOG);
        Audio34659.clearInfoTask(activity);
        Audio34659.resetInfoDialog(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoStats = "";
        activity.infoDescription = item.getDescription();
        Audio34659.prepareInfoDialog(activity);
        // infoDialogShown is set true just before showDialog, in the same order as the metadata
        // callback.
        activity.infoDialogShown = true;
        activity.showDialog(Audio34659.TRACK_INFO_DIALOG);
    }
}
