/*
 * Stateless marker class; the byte constructor lets package code create instances.
 */
package com.mivorio.dev281819.app309019;

public final class Token {

    private Token() {}

    Token(final byte b) {
        this();
    }

}
