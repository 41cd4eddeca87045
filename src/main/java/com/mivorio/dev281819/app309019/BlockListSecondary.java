/*
 * Exact, case-sensitive strings; a type carrying parameters after a semicolon would not match.
 */
package com.mivorio.dev281819.app309019;

import java.util.Arrays;
import java.util.Collection;

/**
 * Content types StreamTitleTask refuses as a stream: plain text and data.
 */
final class BlockListSecondary {
    static final Collection<String> entries = Arrays.asList("text/plain", "application/json");
}
