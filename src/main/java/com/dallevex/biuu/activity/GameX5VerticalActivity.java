/*
 * Adds no code; this is the game activity that GameX5VerticalReportAgentActivity starts.
 */
package com.dallevex.biuu.activity;

public class GameX5VerticalActivity extends GameX5Activity {
}
