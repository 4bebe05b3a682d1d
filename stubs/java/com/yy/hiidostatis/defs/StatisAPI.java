// Stand-in for the Hiido statistics SDK (not served): accepts reports and sends nothing.
package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;

public class StatisAPI {
    private Context context;
    private StatisOption option;

    public void init(Context context, StatisOption option) {
        this.context = context;
        this.option = option;
    }

    public StatisOption getOption() {
        return option;
    }

    public Context getContext() {
        return context;
    }

    public void reportStatisticContentWithNoComm(Context context, String act, StatisContent content) {
    }
}
