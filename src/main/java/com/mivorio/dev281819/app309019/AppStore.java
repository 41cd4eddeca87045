package com.mivorio.dev281819.app309019;

/** App store types. */
public enum AppStore {
	/** Google Play (a.k.a. Android Market). */
	GOOGLE_PLAY(0),
	/** Amazon App Store. */
	AMAZON_APP_STORE(1);
	
	// Application store codes:
	// 0 = Google Play (Google)
	// 1 = Amazon App Store (Amazon)
	private final int code;
	
	private AppStore(int code) { this.code = code; }

	/**
	 * Returns the store whose code is 0.
	 * @return Store with code 0, or {@link #GOOGLE_PLAY} if there is none
	 */
	public static AppStore detect() {
		// Returns the first constant with code 0, in declaration order; with the codes above this
		// is always GOOGLE_PLAY.
		if (GOOGLE_PLAY.code == 0) return GOOGLE_PLAY;
		if (AMAZON_APP_STORE.code == 0) return AMAZON_APP_STORE;
		return GOOGLE_PLAY;
	}

}
