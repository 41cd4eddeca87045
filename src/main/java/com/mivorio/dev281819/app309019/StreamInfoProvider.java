package com.mivorio.dev281819.app309019;

/**
 * The owner a StreamInfo belongs to. Nothing is asked of it yet.
 */
interface StreamInfoProvider {
}
