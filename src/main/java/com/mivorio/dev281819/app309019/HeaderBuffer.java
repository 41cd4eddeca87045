/*
 * Lets a reader check for a suffix without the text growing past twice the capacity.
 */
package com.mivorio.dev281819.app309019;

/**
 * Collects header characters read one at a time. It keeps at least the last capacity characters:
 * past twice the capacity the oldest capacity characters are dropped.
 */
final class HeaderBuffer {
    private final int capacity;
    private final StringBuilder text;

    HeaderBuffer(int capacity) {
        this.capacity = capacity;
        this.text = new StringBuilder(capacity);
    }

    final void append(char c) {
        // With capacity 4, the ninth character first drops the oldest four, leaving five; suffixes
        // no longer than the capacity stay checkable.
        if (text.length() >= 2 * capacity) {
            text.delete(0, capacity);
        }
        text.append(c);
    }

    final boolean endsWith(String suffix) {
        int start = text.length() - suffix.length();
        // Searching from start accepts only a match that ends at the last character.
        return start >= 0 && text.indexOf(suffix, start) == start;
    }

    @Override
    public final String toString() {
        return text.toString();
    }
}
