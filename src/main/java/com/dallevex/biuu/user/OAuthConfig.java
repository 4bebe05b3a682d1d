package com.dallevex.biuu.user;

/**
 * @file OAuthConfig.java
 * @Description 存放登录的id和key
 */
public class OAuthConfig {

    /**
     * 新浪登录的app key
     */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 新浪登录的app secret
     */
    public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";

    /**
     * 新浪登录的scope
     */
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read";

    /**
     * 新浪登录的回调地址
     */
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * qq登录的app id
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * qq登录的app key
     */
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    /**
     * 微信登录的app id
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 微信登录的app secret
     */
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
