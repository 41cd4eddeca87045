/*
 * Reports the result of a ringtone request as a toast on the activity. The RINGTONE_SET action
 * gets a short confirmation and the ERROR action gets a long failure message.
 */
package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio34653_SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio34653 activity;

    public Audio34653_SetRingtoneReceiver(Audio34653 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The toast is built on the activity passed to the
        // constructor, not on the receiver's context argument.
        String action = intent.getAction();
        if ("com.mivorio.dev281819.app309019.SetRingtoneService.RINGTONE_SET".equals(action)) {
            Toast.makeText(activity, "Sound set.", Toast.LENGTH_SHORT).show();
        }
        else if ("com.mivorio.dev281819.app309019.SetRingtoneService.ERROR".equals(action)) {
            Toast.makeText(activity, "Unable to set the sound.", Toast.LENGTH_LONG).show();
        }
    }
}
