// Stand-in for the channel-reader library (not served): reads the channel from the manifest's
// UMENG_CHANNEL meta-data, the same place AppUtils.getChannel reads.
package com.c.a.a;

import android.content.Context;

import com.dallevex.biuu.common.AppUtils;

public final class c {
    public static String e(Context context, String packageName) {
        return AppUtils.getChannel(context);
    }
}
