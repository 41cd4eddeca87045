/*
 * Fixed two-type list; contains() matches whole strings exactly, so "text/html; charset=utf-8"
 * would not match.
 */
package com.mivorio.dev281819.app309019;

import java.util.Arrays;
import java.util.Collection;

/**
 * Content types StreamTitleTask refuses as a stream: web pages.
 */
final class BlockListPrimary {
    static final Collection<String> entries = Arrays.asList("text/html", "application/xhtml+xml");
}
