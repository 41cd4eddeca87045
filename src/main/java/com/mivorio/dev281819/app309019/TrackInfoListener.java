/*
 * Receives the result of a metadata load for one item and shows the track-info dialog with it. The
 * progress dialog is removed and the request ended. The title and description come from the item,
 * while artist, album and year come from the loaded info.
 */
package com.mivorio.dev281819.app309019;

final class TrackInfoListener implements MetadataLoadListener {
   final Audio34653 activity;
   final AudioItem item;

   TrackInfoListener(Audio34653 _activity, AudioItem _item) {
      this.activity = _activity;
      this.item = _item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo info) {
      this.activity.removeDialog(Audio34653.GET_METADATA_PROGRESS_DIALOG);
      this.activity.endTrackInfoRequest();
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null result sets artist, album and year to empty strings.
      if (info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.updateTrackInfoView();
      this.activity.showingTrackInfo = true;
      this.activity.resetTrackInfoState();
      this.activity.showDialog(Audio34653.TRACK_INFO_DIALOG);
   }
}
