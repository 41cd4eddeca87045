package com.mivorio.dev281819.app309019;

/**
 * Whatever a caller passes along when it attaches an AdProvider's panel. Nothing is asked of it
 * yet.
 */
public interface PanelContext {
}
