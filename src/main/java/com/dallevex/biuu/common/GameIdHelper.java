/*
 * Turns a numeric game id into its decimal string, for example 42 into "42".
 */
package com.dallevex.biuu.common;

/**
 * Game ids as the server keys them.
 */
public class GameIdHelper {
    /** The server keys a game by its numeric id written in decimal. */
    public static String getLinuxKey(int id) {
        return String.valueOf(id);
    }
}
