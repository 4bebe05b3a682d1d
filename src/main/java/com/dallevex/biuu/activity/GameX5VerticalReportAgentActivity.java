/*
 * Once the base class has read the extras, starts GameX5VerticalActivity with the same game and
 * start time, then stays running to receive its reports.
 */
package com.dallevex.biuu.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dallevex.biuu.common.AppUtils;

public class GameX5VerticalReportAgentActivity extends GameX5ReportAgentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(AppUtils.getAppContext(), GameX5VerticalActivity.class);
		intent.putExtra(PARAM_GAME, gameInfo);
		intent.putExtra("time", startTime);
		startActivity(intent);
	}
}
