/*
 * Wraps AudioManager's focus calls for one AudioService. It registers itself as the focus
 * listener, so AudioService.onFocusChanged hears every change.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for an AudioService and tells it when focus changes.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioService service;

    AudioFocusHelper(Context context, AudioService service) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    /**
     * Asks for lasting focus on the given stream; true when it is granted.
     */
    final boolean request(int streamType) {
        // Only an immediate grant counts; a failed or delayed request returns false and leaves
        // focusState for the caller to handle.
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    final void abandon() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Gains are positive, losses negative.
        service.onFocusChanged(focusChange > 0 ? FocusState.Focused : FocusState.NoFocus);
    }
}
