/*
 * Wraps a single public, mutable int so that a float-menu tap can travel as one event object.
 */
package com.dallevex.biuu.view;

/**
 * A float-menu tap: category 1 share, 2 exit, 3 favorite.
 */
public class UserActionEvent {
    public int category;

    public UserActionEvent(int category) {
        this.category = category;
    }
}
