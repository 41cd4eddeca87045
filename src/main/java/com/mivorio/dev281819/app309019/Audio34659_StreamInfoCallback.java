/*
 * Receives stream statistics when the asynchronous fetch ends and turns them into the activity's
 * track info dialog. It closes the progress dialog, clears the activity's pending info task and
 * writes every shared info field. Only then does it run prepareInfoDialog, set infoDialogShown and
 * call resetInfoDialog, with showDialog last, so the dialog opens on fields that are already
 * filled. With no statistics, or with the shared empty instance, the dialog falls back to the
 * item's title and an empty stats block.
 */
package com.mivorio.dev281819.app309019;

/**
 * Builds the info dialog text from stream statistics. It falls back to the bare title when none
 * were loaded.
 */
final class Audio34659_StreamInfoCallback implements StatsListener
{
    final Audio34659 activity;

    final AudioItem item;

    Audio34659_StreamInfoCallback(final Audio34659 audio, final AudioItem item)
    {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onStatsLoaded(final StreamStats info)
    {
        // The progress dialog is removed first, so it is gone before the info dialog opens on top
        // of the activity.
        activity.removeDialog(Audio34659.GET_METADATA_PROGRESS_DIALOG);
        Audio34659.clearInfoTask(activity);
        // empty() is compared by identity, so only that exact instance counts as no data.
        if (info != null && info != StreamStats.empty())
        {
            final String line_separator = System.getProperty("line.separator");
            // A non-empty description follows the title after one blank line.
            if (info.getStreamTitle().length() > 0)
            {
                activity.infoTitle = item.getTitle() + line_separator + line_separator + info.getStreamTitle();
            } else
            {
                activity.infoTitle = item.getTitle();
            }
            // Any nonzero status reads as online.
            StringBuilder stringbuilder = (new StringBuilder()).append(info.getStatus() != 0 ? "Status: online" : "Status: offline").append(line_separator).append("Current Listeners: ");
            // Each step wraps the previous builder's text in a new builder and appends the next
            // label, so the result is the same as one long chain of appends onto a single builder.
            stringbuilder = (new StringBuilder()).append(stringbuilder.append(info.getCurrentListeners()).append(" (").append(info.getUniqueListeners()).append(" unique)").toString()).append(line_separator).append("Peak Listeners: ");
            stringbuilder = (new StringBuilder()).append(stringbuilder.append(info.getPeakListeners()).toString()).append(line_separator).append("Max Listeners: ");
            stringbuilder = (new StringBuilder()).append(stringbuilder.append(info.getMaxListeners()).toString()).append(line_separator).append("Bitrate: ");
            // Example result, lines split by the platform separator: "Status: online", "Current
            // Listeners: 12 (9 unique)", "Peak Listeners: 40", "Max Listeners: 100", "Bitrate:
            // 128".
            activity.infoStats = stringbuilder.append(info.getBitrate()).toString();
        } else
        {
            activity.infoTitle = item.getTitle();
            activity.infoStats = "";
        }
        // Artist, album and year are always blank for streams here.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        // The description always comes from the playlist item, not from the stream, so it is set
        // the same way in both branches.
        activity.infoDescription = item.getDescription();
        Audio34659.prepareInfoDialog(activity);
        activity.infoDialogShown = true;
        Audio34659.resetInfoDialog(activity);
        activity.showDialog(Audio34659.TRACK_INFO_DIALOG);
    }
}
