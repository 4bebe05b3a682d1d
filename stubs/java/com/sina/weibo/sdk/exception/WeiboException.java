// Stand-in for the Weibo SDK (not served): answers as a phone without the Weibo app would.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
