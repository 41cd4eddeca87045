/*
 * Turns the audio service's broadcasts into UI updates on the list activity. State changes flip
 * the play/pause buttons, reset the seek bar and time, and start or stop the blinking time label.
 * Position ticks move the seek bar and label, while text and error broadcasts replace the track
 * title. Every view is null-checked, since the activity may not have looked its views up yet.
 */
package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio34652_AudioServiceReceiver extends BroadcastReceiver
{
	final Audio34652 activity;

    public Audio34652_AudioServiceReceiver(Audio34652 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped entirely unless the service's playlist is this activity's
        // playlist, or while either one is missing.
        if (activity.isPlaybackActive()) {
            if ("com.mivorio.dev281819.app309019.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName=intent.getStringExtra("com.mivorio.dev281819.app309019.extra.STATE");
                intent.getIntExtra("com.mivorio.dev281819.app309019.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing. The extra must match a
                // PlaybackState constant exactly.
                switch (PlaybackState.valueOf(stateName)) {
                    // Preparing: a track is about to start, so the title comes from the service,
                    // Pause is shown, and the position resets to 0:00 before any POSITION_CHANGED
                    // arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressOverlay != null && activity.timeCurrentView != null) {
                            // Stopping the blink can leave the time label hidden mid-cycle, so it
                            // is forced visible straight after. The Stopped and Playing cases do
                            // the same.
                            activity.progressOverlay.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // The seek bar reference may be null here, so it is looked up again before
                        // it is reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressOverlay != null && activity.timeCurrentView != null) {
                            activity.progressOverlay.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it is not already the no-track text, so a
                        // "no track" message stays visible after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing: the activity refreshes its seek bar, Pause is shown, and the
                        // time label stops blinking.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressOverlay != null && activity.timeCurrentView != null) {
                            activity.progressOverlay.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused: Play is shown and the time label starts blinking, marking the paused
                    // position.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressOverlay != null) {
                            activity.progressOverlay.startBlinking();
                        }
                        break;
                    default:
                        break;
                }
                // After any state change the list is redrawn, so its rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev281819.app309019.broadcast.POSITION_CHANGED".equals(action)) {
                // Ticks arriving while no seek bar is known are dropped, and the label is not
                // touched either. One value drives both the bar and the label, so they stay in
                // step, and a missing extra puts both at 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev281819.app309019.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(DurationFormat.formatDuration(position));
                }
            }
            else if ("com.mivorio.dev281819.app309019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev281819.app309019.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped) {
                    // Non-empty text that arrives while the service is stopped is blanked. The
                    // exception is a title that currently reads no-track, which is then replaced
                    // by the new text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev281819.app309019.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.mivorio.dev281819.app309019.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title as it is.
                String message = intent.getStringExtra("com.mivorio.dev281819.app309019.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
