/*
 * Carries a map from tab key strings to integer values, with four key constants, and its ProGuard
 * annotations keep the class and members from being removed or renamed.
 */
package com.dallevex.biuu.retrofit.bean;

import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class MainTabInfo {
    public static final String MAIN_TAB_GAME = "mainTab";
    public static final String MAIN_TAB_TOPIC = "topicTab";
    public static final String MAIN_TAB_BIUU = "biuuTab";
    public static final String MAIN_TAB_FORCE = "force";

    /**
     * Stays null until set or filled in from outside.
     */
    public Map<String, Integer> tab;

    public Map<String, Integer> getTab() {
        return tab;
    }

    public void setTab(Map<String, Integer> tab) {
        this.tab = tab;
    }
}
