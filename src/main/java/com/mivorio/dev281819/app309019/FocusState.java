/*
 * Only two levels; the enum has no transient or reduced-volume focus.
 */
package com.mivorio.dev281819.app309019;

/**
 * Audio focus held by AudioService: none, or full focus.
 */
public enum FocusState {
    NoFocus,
    Focused;

}
