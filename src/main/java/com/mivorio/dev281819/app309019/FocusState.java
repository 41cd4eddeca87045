package com.mivorio.dev281819.app309019;

/**
 * Audio focus held by AudioService: none, none but allowed to play quietly (duck), or full focus.
 */
public enum FocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused;

}
