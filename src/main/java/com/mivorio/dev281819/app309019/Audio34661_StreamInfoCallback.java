/*
 * Receives the loaded stream statistics for one item. It closes the metadata progress dialog,
 * drops the pending info task and fills the player's info fields, then shows the track info
 * dialog. The title joins the item's and the stream's titles, and the status lists online state,
 * listener counts and bitrate. The scroll position goes back to the top.
 */
package com.mivorio.dev281819.app309019;

/**
 * Fills the info fields from stream statistics and shows dialog 2.
 */
final class Audio34661_StreamInfoCallback implements StatsListener {

    final Audio34661 player;
    final AudioItem item;

    Audio34661_StreamInfoCallback(Audio34661 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onStatsLoaded(StreamStats streamInfo) {
        // Closes dialog 3 before dialog 2 is shown.
        player.removeDialog(Audio34661.GET_METADATA_PROGRESS_DIALOG);
        // The task has delivered its result, so the player no longer holds a reference to it.
        player.trackInfoTask = null;
        // With no or empty stream info, only the item's title is shown, and the status is empty.
        if (streamInfo == null || streamInfo == StreamStats.empty()) {
            player.infoTitle = this.item.getTitle();
            player.infoStreamStatus = "";
        } else {
            int online = 0;
            // The platform line separator splits the lines of both the title and the status text.
            String curr = System.getProperty("line.separator");
            if (streamInfo.getStreamTitle().length() > 0) {
                // For example, item "A" and stream "B" give "A", a blank line, then "B".
                player.infoTitle = this.item.getTitle() + curr + curr + streamInfo.getStreamTitle();
            } else {
                player.infoTitle = this.item.getTitle();
            }
            // Any nonzero status counts as online.
            if (streamInfo.getStatus() != 0) {
                online = 1;
            }
            // For example, status 1, 5 current and 3 unique listeners, peak 9, max 100 and bitrate
            // 128 give five lines: "Status: online", "Current Listeners: 5 (3 unique)", "Peak
            // Listeners: 9", "Max Listeners: 100" and "Bitrate: 128".
            player.infoStreamStatus = new StringBuilder().append(online != 0 ? "Status: online" : "Status: offline").append(curr).append("Current Listeners: ").append(streamInfo.getCurrentListeners()).append(" (").append(streamInfo.getUniqueListeners()).append(" unique)").append(curr).append("Peak Listeners: ").append(streamInfo.getPeakListeners()).append(curr).append("Max Listeners: ").append(streamInfo.getMaxListeners()).append(curr).append("Bitrate: ").append(streamInfo.getBitrate()).toString();
        }
        // Stream info has no artist, album or genre, so these are cleared.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoDescription = this.item.getDescription();
        // A new info dialog starts at the top; this is the offset Audio34661_ScrollToRunnable
        // scrolls to.
        player.infoScrollY = 0;
        player.trackInfoShown = true;
        player.trackInfoItem = null;
        player.showDialog(Audio34661.TRACK_INFO_DIALOG);
    }

}
