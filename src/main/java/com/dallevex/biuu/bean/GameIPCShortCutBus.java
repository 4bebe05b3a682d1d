/*
 * Mutable event bean naming one game by its id string and whether its shortcut exists; the fields
 * stay null and false until their setters run.
 */
package com.dallevex.biuu.bean;

/**
 * Game screen to report agent: a game's shortcut was added (true) or is missing (false).
 */
public class GameIPCShortCutBus {
    private String gameId;
    private boolean addShortCut;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public boolean isAddShortCut() {
        return addShortCut;
    }

    public void setAddShortCut(boolean addShortCut) {
        this.addShortCut = addShortCut;
    }
}
