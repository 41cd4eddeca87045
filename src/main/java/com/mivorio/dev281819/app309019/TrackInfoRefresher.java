package com.mivorio.dev281819.app309019;

/**
 * Shows only the item's own title and description, with all metadata fields empty.
 */
final class TrackInfoRefresher implements Runnable {

    final Audio34661 player;
    final AudioItem item;

    TrackInfoRefresher(Audio34661 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio34661.access$4200(player);
        Audio34661.access$4900(player);
        player.infoTitle = this.item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoStreamStatus = "";
        player.infoDescription = this.item.getDescription();
        Audio34661.access$4600(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }

}
