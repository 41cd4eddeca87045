/*
 * Adapts a Playlist to a list of rows, inflating the given layout only when no row is recycled and
 * filling the row from the item at that position. A null playlist shows as an empty list. Rows are
 * rebuilt from the playlist on every getView call, so setPlaylist's notifyDataSetChanged is enough
 * to refresh them.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in rows with the TextViews title, description and state; the state
 * of the current track is the player state, e.g. "Playing".
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layoutRes;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int layoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutRes = layoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (convertView != null) ? convertView : inflater.inflate(layoutRes, parent, false);
        // The item must not be null, which holds while position is below getCount(); non-current
        // rows get an empty state so a recycled row does not keep an earlier one.
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());
        ((TextView) row.findViewById(R.id.state)).setText(
                playlist.isCurrentTrack(position) ? playlist.getPlayerState().name() : "");
        return row;
    }
}
