package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio34652$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio34652 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
