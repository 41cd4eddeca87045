package com.mivorio.dev281819.app309019;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialController {
	protected abstract boolean isReady();
	
	/**
	 * Activate the interstitial.
	 * @param ctx Activity to start from
	 * @return true if interstitial is available.
	 */
	protected abstract boolean isAvailable(Activity ctx);
	
	/** Load iterstitial. */
	protected abstract void load();

	boolean enabled = true;
	
	private static void saveEventCount(Activity activity, int i)
	{
		SharedPreferences.Editor editor = activity.getSharedPreferences("com.mivorio.dev281819.app309019.interstitial", Context.MODE_PRIVATE).edit();
		editor.putInt("interstitialAdEventCount", i);
		editor.commit();
	}
	
	private static int randomizeEventCount(Activity activity)
	{
		Random r = new Random();
		// nextInt(3) yields 0..2, so 2 to 4 events pass between showings.
		int i = 2 + r.nextInt(3);
		saveEventCount(activity, i);
		return i;
	}

	/**
	 * Counts events down in shared preferences and returns true when the count reaches 0 and the
	 * interstitial is available.
	 */
	public final boolean shouldShow(Activity activity)
	{
		if (activity == null) {
			return false;
		}
	
		if (!isReady()) {
			return false;
		}
		
		SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev281819.app309019.interstitial", Context.MODE_PRIVATE);
		long presentationExpiration = prefs.getLong("interstitialAdExpiration", -1);
		// The default -1 lets the first call through; until the stored time passes, events are not
		// counted.
		if (!(System.currentTimeMillis() > presentationExpiration)) {
			return false;
		}
		
		int i = 0;
		if (prefs != null) {
			i = prefs.getInt("interstitialAdEventCount", -1);
			if (i == -1) {
				i = randomizeEventCount(activity);
			}
		}
	
		boolean doLaunch = false;
		if (i > 0) {
			i--;
			saveEventCount(activity, i);
		} else {
			doLaunch = true;
		}
	
		// An interstitial that is not available is tried again at the next event.
		doLaunch = doLaunch && this.isAvailable(activity);
		if (doLaunch) {
			// After a showing, the next one waits at least 1200000 ms (20 minutes) plus a freshly
			// drawn count.
			SharedPreferences.Editor editor = activity.getSharedPreferences("com.mivorio.dev281819.app309019.interstitial", Context.MODE_PRIVATE).edit();
			editor.putLong("interstitialAdExpiration", System.currentTimeMillis() + 1200000L);
			editor.commit();
			randomizeEventCount(activity);
		} 
	
		return doLaunch;
	}
}
