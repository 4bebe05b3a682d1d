/*
 * Event carrying one or more played games and a delete flag, consumed by
 * HistoryFragment.receiveEditModeBus. That handler removes the games from its list and, when the
 * flag is false, puts them back at the front.
 */
package com.dallevex.biuu.bean;

import com.dallevex.biuu.provider.PlayedHistory;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GameEditHistoryBus {
    private boolean isDetele;
    private List<PlayedHistory.PlayedGame> gameInfos;

    public GameEditHistoryBus(boolean isDetele, List<PlayedHistory.PlayedGame> gameInfos) {
        this.isDetele = isDetele;
        this.gameInfos = gameInfos;
    }

    /**
     * The flag stays false, so receivers treat these games as played again and move them to the
     * front.
     */
    public GameEditHistoryBus(List<PlayedHistory.PlayedGame> gameInfos) {
        this.gameInfos = gameInfos;
    }

    /**
     * Wraps the single game in a new mutable list.
     */
    public GameEditHistoryBus(PlayedHistory.PlayedGame gameInfoItem) {
        this.gameInfos = new ArrayList<>();
        this.gameInfos.add(gameInfoItem);
    }

    public GameEditHistoryBus(boolean isDetele, PlayedHistory.PlayedGame gameInfoItem) {
        this.gameInfos = new ArrayList<>();
        this.gameInfos.add(gameInfoItem);
        this.isDetele = isDetele;
    }

    public boolean isDetele() {
        return isDetele;
    }

    public void setDetele(boolean detele) {
        isDetele = detele;
    }

    public List<PlayedHistory.PlayedGame> getGameInfos() {
        return gameInfos;
    }

    public void setGameInfos(List<PlayedHistory.PlayedGame> gameInfos) {
        this.gameInfos = gameInfos;
    }

}
