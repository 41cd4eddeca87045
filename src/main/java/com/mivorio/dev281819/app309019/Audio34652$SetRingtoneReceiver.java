package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio34652$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio34652 activity;

    public Audio34652$SetRingtoneReceiver(Audio34652 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev281819.app309019.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown once the ringtone is set.
        }
        else if ("com.mivorio.dev281819.app309019.SetRingtoneService.ERROR".equals(action)) {
            // No feedback is shown on errors either.
        }
    }
}
