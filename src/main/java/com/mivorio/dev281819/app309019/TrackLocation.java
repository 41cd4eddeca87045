/*
 * isLocal is true only for DEVICE, which makes SetRingtoneService open the uri as a file path.
 */
package com.mivorio.dev281819.app309019;

/**
 * Where a track's data lies: on the device (assets and files) or on the network.
 */
public enum TrackLocation {
    DEVICE,
    NETWORK;

    public boolean isLocal() {
        return this == DEVICE;
    }
}
