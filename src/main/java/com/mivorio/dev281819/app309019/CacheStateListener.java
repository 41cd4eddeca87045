/*
 * Callback that receives an item id and its new cache state.
 */
package com.mivorio.dev281819.app309019;

public interface CacheStateListener {

    void onItemStateChanged(String itemId, CacheState state);

}
