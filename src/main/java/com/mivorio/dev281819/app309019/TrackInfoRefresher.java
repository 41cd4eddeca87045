/*
 * Opens the track info dialog for an item without fetching metadata. Title and description come
 * from the item, while artist, album, genre and stream status are blanked. It also closes the
 * progress dialog, clears the pending task and item, and resets the scroll position.
 */
package com.mivorio.dev281819.app309019;

final class TrackInfoRefresher implements Runnable {

    final Audio34661 player;
    final AudioItem item;

    TrackInfoRefresher(Audio34661 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(Audio34661.GET_METADATA_PROGRESS_DIALOG);
        player.trackInfoTask = null;
        player.trackInfoItem = null;
        player.infoTitle = this.item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoStreamStatus = "";
        player.infoDescription = this.item.getDescription();
        player.infoScrollY = 0;
        player.trackInfoShown = true;
        player.showDialog(Audio34661.TRACK_INFO_DIALOG);
    }

}
