/*
 * Event bean whose edit mode is fixed at construction, while hideButton can still be changed
 * afterwards through its setter.
 */
package com.dallevex.biuu.bean;

/**
 * Edit-mode message between the My Games screen and its played/favorite tabs. hideButton asks the
 * screen to hide its edit action (the tab's list is empty).
 */
public class GamePlayEditMessageBus {
    private boolean editMode;
    private boolean hideButton;

    /**
     * Leaves hideButton false, so no hide is requested.
     */
    public GamePlayEditMessageBus(boolean editMode) {
        this.editMode = editMode;
    }

    public GamePlayEditMessageBus(boolean editMode, boolean hideButton) {
        this.editMode = editMode;
        this.hideButton = hideButton;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isHideButton() {
        return hideButton;
    }

    public void setHideButton(boolean hideButton) {
        this.hideButton = hideButton;
    }
}
