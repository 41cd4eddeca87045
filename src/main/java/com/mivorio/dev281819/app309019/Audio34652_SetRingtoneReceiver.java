/*
 * Reports the set-sound service's result as a toast on the activity: a short one for success and a
 * long one for failure. Any other action is ignored.
 */
package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio34652_SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio34652 activity;

    public Audio34652_SetRingtoneReceiver(Audio34652 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev281819.app309019.SetRingtoneService.RINGTONE_SET".equals(action)) {
            Toast.makeText(activity, "Sound set.", Toast.LENGTH_SHORT).show();
        }
        else if ("com.mivorio.dev281819.app309019.SetRingtoneService.ERROR".equals(action)) {
            Toast.makeText(activity, "Unable to set the sound.", Toast.LENGTH_LONG).show();
        }
    }
}
