/*
 * Adds no code; this is the game activity that GameX5HorizontalReportAgentActivity starts.
 */
package com.dallevex.biuu.activity;

public class GameX5HorizontalActivity extends GameX5Activity {
}
