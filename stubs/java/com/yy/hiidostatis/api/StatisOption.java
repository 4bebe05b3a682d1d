// Stand-in for the Hiido statistics SDK (not served): see HiidoSDK.
package com.yy.hiidostatis.api;

public class StatisOption {
    private final String from;
    private final String ver;

    /**
     * Drops appId and appKey, which the SDK's StatisOption keeps.
     */
    public StatisOption(String appId, String appKey, String from, String ver) {
        this.from = from;
        this.ver = ver;
    }

    public String getFrom() {
        return from;
    }

    public String getVer() {
        return ver;
    }
}
