/*
 * Inflates fragment_new_game_list and leaves view setup and data loading empty, so the screen
 * shows only that layout.
 */
package com.dallevex.biuu.fragment;

import android.view.View;

import com.dallevex.biuu.R;

public class NewGameListFragment extends BaseFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new_game_list;
	}

	@Override
	protected void initViews(View contentView) {
	}

	@Override
	protected void initData() {
	}
}
