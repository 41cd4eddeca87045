/*
 * Besides filling the fields, it first closes dialog 3 and clears the pending task, as the other
 * result handlers do. The statistics text ends up in trackInfoShoutcast.
 */
package com.mivorio.dev281819.app309019;

/**
 * Receives stream statistics, fills the track-info fields from them and opens dialog 2.
 */
final class Audio34656_StreamInfoListener implements StatsListener {
   final Audio34656 activity;
   final AudioItem item;

   Audio34656_StreamInfoListener(Audio34656 _activity, AudioItem _item) {
      this.activity = _activity;
      this.item = _item;
   }

   @Override
   public final void onStatsLoaded(StreamStats info) {
      // These two steps run even when the result is null or empty.
      this.activity.removeDialog(Audio34656.GET_METADATA_PROGRESS_DIALOG);
      Audio34656.clearInfoTask(this.activity);
      // The empty instance is compared by identity. A null or empty result keeps only the item
      // title and clears the stream text.
      if ((info != null) && (info != StreamStats.empty())) {
         // Every line break in the title and statistics uses the system line separator.
         String eol = System.getProperty("line.separator");
         // A non-empty stream title goes below the item title after a blank line, e.g. "Title",
         // eol, eol, "Song".
         if (info.getStreamTitle().length() > 0) {
            this.activity.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(eol).append(eol).append(info.getStreamTitle()).toString();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         String t;
         // Any nonzero status counts as online. Both branches list the same counts and bitrate.
         if (info.getStatus() != 0) {
            // Example with status 1, 12 current, 10 unique, 30 peak, 100 max and bitrate 128:
            // "Status: online", "Current Listeners: 12 (10 unique)", "Peak Listeners: 30", "Max
            // Listeners: 100", "Bitrate: 128", one per line.
            t = new StringBuilder().append("Status: online").append(eol).append("Current Listeners: ").append(info.getCurrentListeners()).append(" (").append(info.getUniqueListeners()).append(" unique)").append(eol).append("Peak Listeners: ").append(info.getPeakListeners()).append(eol).append("Max Listeners: ").append(info.getMaxListeners()).append(eol).append("Bitrate: ").append(info.getBitrate()).toString();
            this.activity.trackInfoShoutcast = t;
         } else {
            // Status 0 gives the same five lines, with "Status: offline" as the first.
            String newTitle = "Status: offline";
            newTitle = new StringBuilder().append(newTitle).append(eol).append("Current Listeners: ").append(info.getCurrentListeners()).append(" (").append(info.getUniqueListeners()).append(" unique)").append(eol).append("Peak Listeners: ").append(info.getPeakListeners()).append(eol).append("Max Listeners: ").append(info.getMaxListeners()).append(eol).append("Bitrate: ").append(info.getBitrate()).toString();
            this.activity.trackInfoShoutcast = newTitle;
         }
      } else {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      // This listener never fills artist, album or year, so stale values from an earlier item are
      // cleared.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      // The description always comes from the item, whatever the stream reports.
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio34656.prepareInfoDialog(this.activity);
      // The flag is set before the reset and showDialog, in the same order as the metadata
      // callback.
      this.activity.showingTrackInfo = true;
      Audio34656.resetInfoDialog(this.activity);
      this.activity.showDialog(Audio34656.TRACK_INFO_DIALOG);
   }
}
