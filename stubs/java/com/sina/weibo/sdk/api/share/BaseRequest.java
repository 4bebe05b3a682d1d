// Stand-in for the Weibo SDK (not served): answers as a phone without the Weibo app would.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
