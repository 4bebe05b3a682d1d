/*
 * Plain row model with public mutable fields; each constructor fills only the fields its row type
 * uses, so the others stay null or 0 and readers must choose fields by type.
 */
package com.dallevex.biuu.bean;

import com.dallevex.biuu.retrofit.bean.GameInfo;

import java.util.List;

/**
 * One row of the detail's introduce tab: type 1 pictures, 2 text, 3 title, 4 other game.
 */
public class IntroduceItem {
    /**
     * No constructor checks this against the four listed values.
     */
    public int type;
    public List<String> images;
    public int display;
    public int titleRes;
    public String text;
    public GameInfo game;

    public IntroduceItem(int type, List<String> images, int display) {
        this.type = type;
        this.images = images;
        this.display = display;
    }

    public IntroduceItem(int type, int titleRes) {
        this.type = type;
        this.titleRes = titleRes;
    }

    public IntroduceItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public IntroduceItem(int type, GameInfo game) {
        this.type = type;
        this.game = game;
    }
}
