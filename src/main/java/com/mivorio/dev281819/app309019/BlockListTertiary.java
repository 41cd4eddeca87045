/*
 * Covers both XML spellings of the type; the list from Arrays.asList cannot grow or shrink.
 */
package com.mivorio.dev281819.app309019;

import java.util.Arrays;
import java.util.Collection;

/**
 * Content types StreamTitleTask refuses as a stream: XML documents and feeds.
 */
final class BlockListTertiary {
    static final Collection<String> entries = Arrays.asList("text/xml", "application/xml");
}
