// Stand-in for the Hiido statistics SDK (not served): see HiidoSDK.
package com.yy.hiidostatis.api;

public interface OnStatisListener {
    long getCurrentUid();
}
