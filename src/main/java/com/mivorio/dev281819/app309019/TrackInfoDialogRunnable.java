/*
 * Shows the track-info dialog for an item without loaded metadata. It removes the progress dialog,
 * ends the request and resets state, and then fills only the title and description from the item.
 * The other fields are set to empty strings, then it refreshes the view, sets showingTrackInfo and
 * shows the dialog.
 */
package com.mivorio.dev281819.app309019;

final class TrackInfoDialogRunnable implements Runnable {
   final Audio34653 activity;
   final AudioItem item;

   TrackInfoDialogRunnable(Audio34653 _activity, AudioItem _item) {
      this.activity = _activity;
      this.item = _item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(Audio34653.GET_METADATA_PROGRESS_DIALOG);
      this.activity.endTrackInfoRequest();
      this.activity.resetTrackInfoState();
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.updateTrackInfoView();
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(Audio34653.TRACK_INFO_DIALOG);
   }
}
