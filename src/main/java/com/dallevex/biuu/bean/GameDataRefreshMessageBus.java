package com.dallevex.biuu.bean;

/**
 * Posted by NetStateChangeService when the connection comes back, so the lists reload.
 */
public class GameDataRefreshMessageBus {
}
