package com.mivorio.dev281819.app309019;

/**
 * The owner of WeightedResolveInfo entries. Nothing is asked of it yet.
 */
public interface ResolveInfoSorter {
}
