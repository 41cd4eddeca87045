/*
 * Holds one shared Token instance, created when this class is initialized.
 */
package com.mivorio.dev281819.app309019;

final class TokenHolder {

    public static final Token TOKEN = new Token((byte) 0);
}
