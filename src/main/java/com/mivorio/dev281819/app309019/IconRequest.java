/*
 * One queued icon load, holding the array position and the target; enqueue fills both after
 * construction.
 */
package com.mivorio.dev281819.app309019;

final class IconRequest {
    final IconLoader owner;
    public int position;
    public DrawableTarget callback;

    private IconRequest(IconLoader owner) {
        super();
        this.owner = owner;
    }

    IconRequest(IconLoader owner, final byte b) {
        this(owner);
    }
}
