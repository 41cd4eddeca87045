/*
 * Parcelable creator the framework uses to restore SlidingPanel.SavedState.
 */
package com.mivorio.dev281819.app309019;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel.SavedState from the parcel its writeToParcel filled.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
    @Override
    public SlidingPanel.SavedState createFromParcel(Parcel in) {
        // Calls the SavedState constructor that takes a Parcel and a byte; it must read the parcel
        // in the order writeToParcel wrote it.
        return new SlidingPanel.SavedState(in, (byte) 0);
    }

    @Override
    public SlidingPanel.SavedState[] newArray(int size) {
        // The array starts with null entries for the framework to fill.
        return new SlidingPanel.SavedState[size];
    }
}
