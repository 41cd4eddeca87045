/*
 * Two exact, case-sensitive strings; other image types, such as GIF, are not listed.
 */
package com.mivorio.dev281819.app309019;

import java.util.Arrays;
import java.util.Collection;

/**
 * Content types StreamTitleTask refuses as a stream: images.
 */
final class BlockListQuaternary {
    static final Collection<String> entries = Arrays.asList("image/jpeg", "image/png");
}
