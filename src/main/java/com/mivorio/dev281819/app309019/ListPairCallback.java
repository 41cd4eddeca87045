/*
 * A callback that receives two raw lists at once through onListsReady.
 */
package com.mivorio.dev281819.app309019;

import java.util.List;

public interface ListPairCallback {
    void onListsReady(List first, List second);
}
