/*
 * Immutable event carrying one GameInfo; the reference is set once in the constructor and returned
 * unchanged by the getter.
 */
package com.dallevex.biuu.bean;

import com.dallevex.biuu.retrofit.bean.GameInfo;

/**
 * Game screen to report agent: add this game to the favorites.
 */
public class GameIPCFavoriteBus {
    private final GameInfo gameInfo;

    public GameIPCFavoriteBus(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }
}
