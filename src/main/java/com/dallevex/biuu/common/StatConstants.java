/*
 * Holds the string constants used for analytics reporting. Each String[] constant is a pair, with
 * the event id sent to analytics at index 0 and a readable description at index 1. Page-display
 * events mostly end in _RESUME and click counters in _CLICK, grouped by screen in the
 * descriptions. The plain String constants are single keys rather than pairs; for example,
 * SignatureUtils passes ERROR_OTHER_UTILS together with the ERROR_REPORT_OTHER pair to
 * Analytics.onEventWithVersion. Changing an id at index 0 changes what every caller sends for that
 * event.
 */
package com.dallevex.biuu.common;

/**
 * Holds only static constants; nothing here is computed or instantiated.
 */
public class StatConstants {
    // 包信息
    public static final String PACKAGE_INFO_KEY = "package_info";
    /**
     * These plain keys sit beside pairs with similar ids, such as PACKAGE_CHANNEL, whose id is
     * package_channel. The key strings add a _key suffix, so a key and a pair id are different
     * strings and cannot be swapped.
     */
    public static final String PACKAGE_CHANNEL_KEY = "package_channel_key";
    /**
     * Separate from the NETWORK_TYPE pair; that pair's id lacks the _key suffix used here.
     */
    public static final String NETWORK_TYPE_KEY = "network_type_key";
    /**
     * Plain key for the mobile network type, distinct from the NETWORK_MOBILE_TYPE pair id.
     */
    public static final String NETWORK_MOBILE_TYPE_KEY = "network_mobile_type_key";
    /**
     * Plain key for CPU ABI information, distinct from the MACHINE_CPU pair id.
     */
    public static final String MACHINE_CPU_KEY = "machine_cpu_key";
    /**
     * Passed as the last argument to Analytics.onEventWithVersion, together with the
     * ERROR_REPORT_OTHER pair, whenever SignatureUtils catches an exception.
     */
    public static final String ERROR_OTHER_UTILS = "error_other_utils";
    /**
     * Like ERROR_OTHER_UTILS, this is a single string rather than an id/description pair, so it
     * goes where a plain key is expected, not where a String[] event is.
     */
    public static final String ERROR_USER_UTILS = "error_user_utils";
    // 登录类型
    public static final String LOGIN_TYPE_KEY = "login_type_key";
    /**
     * 安装包签名
     */
    public static final String[] PACKAGE_SIGNATURE = {"package_signature", "【盗版检测--安装包签名】"};
    /**
     * 安装包渠道
     */
    public static final String[] PACKAGE_CHANNEL = {"package_channel", "安装包--当前渠道统计"};
    /**
     * 网络类型
     */
    public static final String[] NETWORK_TYPE = {"network_type", "网络类型--连接的网络类型上报"};
    /**
     * 移动网络类型
     */
    public static final String[] NETWORK_MOBILE_TYPE = {"network_mobile_type", "移动网络类型--连接的移动网络类型"};
    /**
     * CPU ABI
     */
    public static final String[] MACHINE_CPU = {"machine_cpu", "机器信息--CPU ABI信息"};
    /**
     * 所有页面展示
     */
    public static final String[] TRUE_ACTIVITY_RESUME = { "true_activity_resume", "所有页面--展示"};
    /**
     * 主动上报的错误信息
     */
    public static final String[] ERROR_REPORT_OTHER = {"error_report_other", "自定义错误--错误信息上报--other"};
    /**
     * 主动上报的错误信息
     */
    public static final String[] ERROR_USER = {"error_user", "自定义错误--错误信息上报--user"};
    /**
     * Pair for counting login errors. Like the other arrays, index 0 is the id string and index 1
     * the readable description, and callers pick the element they need.
     */
    public static final String[] BBS_LOGIN_ERROR = {"bbs_login_error", "登录错误统计"};
    /**
     * 日活
     */
    public static final String[] DAILY_ACTIVE = {"DailyActive", "日活统计的EventID"};
    /**********************登录页面相关***********************/
    /**
     * 登录页面
     */
    public static final String[] LOGIN_RESUME = { "login_resume", "登录页--展示"};
    /**
     * 登录类型
     */
    public static final String[] LOGIN_TYPE = { "login_type", "登录页--登录类型"};
    /*********************KKC 相关******************************/
    /**
     * 手机号注册页面
     */
    public static final String[] KKC_REGISTER_RESUME = { "kkc_register_resume", "KKC-手机号注册页--展示"};
    /**
     * KKC-重置密码页面
     */
    public static final String[] KKC_RESETPWD_RESUME = { "kkc_resetpwd_resume", "KKC-重置密码页--展示"};
    /**
     * 设置密码页面
     */
    public static final String[] KKC_SETPWD_RESUME = { "kkc_setpwd_resume", "KKC-设置密码页--展示"};
    /**
     * 手机号验证页面
     */
    public static final String[] KKC_VALIDATION_RESUME = { "kkc_validation_resume", "KKC-手机号验证界面--展示"};
    /**
     * 编辑用户信息页面
     */
    public static final String[] EDIT_USERINFO_RESUME = { "edit_userinfo_resume", "编辑用户信息--展示"};
    /**
     * 关于页面
     */
    public static final String[] ABOUT_RESUME = { "about_resume", "关于页--展示"};
    /**
     * 使用协议页面
     */
    public static final String[] USER_PROTOCOL_RESUME = { "user_protocol_resume", "使用协议页--展示"};
    /**
     * Biuu结果页面
     */
    public static final String[] BIUU_RESULT_RESUME = { "biuu_result_resume", "biuu结果页--展示"};
    /**
     * 游戏搜索页面
     */
    public static final String[] SEARCH_RESUME = { "search_resume", "游戏搜索页--展示"};
    /**
     * 游戏页面
     */
    public static final String[] GAME_PLAY_RESUME = { "game_play_resume", "游戏页--展示"};
    /**
     * 游戏时长
     */
    public static final String[] GAME_PLAY_DURATION = { "game_play_duration1", "游戏页--游戏时长"};
    /**
     * 游戏Report页面展示
     */
    public static final String[] GAME_PLAY_REPORT_RESUME = { "game_play_report_resume", "游戏REPORT页--展示"};
    /**
     * 全部游戏页面
     */
    public static final String[] GAME_ALL_RESUME = { "game_all_resume", "全部游戏页--展示"};
    /**
     * 游戏详情页面
     */
    public static final String[] DETAILE_RESUME = { "detaile_resume", "游戏详情页--展示"};
    /**
     * 游戏图片详情页面
     */
    public static final String[] DETAILE_PICTURE_RESUME = { "detaile_picture_resume", "游戏图片详情页--展示"};
    /**
     * 收藏页面
     */
    public static final String[] FAVORITE_RESUME = { "favorite_resume", "收藏页--展示"};
    /**
     * 游戏上传页面
     */
    public static final String[] UPLOAD_RESUME = { "upload_resume", "游戏上传页--展示"};
    /**
     * 主页
     */
    public static final String[] MAIN_RESUME = { "main_resume", "主页--展示"};
    /**
     * 专题详情页
     */
    public static final String[] TOPIC_DETAIL_RESUME = { "topic_detail_resume", "专题详情页--展示"};
    /**
     * 启动页
     */
    public static final String[] SPLASH_RESUME = { "splash_resume", "启动页--展示"};
    /**
     * 搜索历史点击
     */
    public static final String[] SEARCH_HISTORY_CLICK = { "search_history_click", "搜索页--搜索历史点击次数"};
    /**
     * 搜索结果点击
     */
    public static final String[] SEARCH_RESULT_CLICK = { "search_result_click", "搜索页--搜索结果点击次数"};
    /**
     * 推荐位点击
     */
    public static final String[] SEARCH_RECOMMEND_CLICK = { "search_recommend_click", "搜索页--推荐位点击次数"};
    /**
     * 我的游戏页面收藏项点击
     */
    public static final String[] MY_GAME_FAVORITE_CLICK = { "my_game_favorite_click", "我的游戏页--收藏项点击次数"};
    /**
     * 我的游戏页面历史项点击
     */
    public static final String[] MY_GAME_HISTORY_CLICK = { "my_game_history_click", "我的游戏页--历史项点击次数"};
    /**
     * 我的页面反馈点击
     */
    public static final String[] MINE_FEEDBACK_CLICK = { "mine_feedback_click", "我的页面--反馈点击次数"};
    /**
     * 我的页面关于我们点击
     */
    public static final String[] MINE_ABOUT_CLICK = { "mine_about_click", "我的页面--关于我们点击次数"};
    /**
     * 我的页面支持我们点击
     */
    public static final String[] MINE_SUPPORT_US_CLICK = { "mine_support_us_click", "我的页面--支持我们点击次数"};
    /**
     * 我的页面加入官方QQ群点击
     */
    public static final String[] MINE_ADD_QQ_GROUP_CLICK = { "mine_add_qq_group_click", "我的页面--加入官方QQ群点击次数"};
    /**
     * 我的页面分享点击
     */
    public static final String[] MINE_INVITATION_FRIEND_CLICK = { "mine_invitation_friend_click", "我的页面--分享点击次数"};
    /**
     * biuu结果页面分享点击
     */
    public static final String[] BIUU_RESULT_SHARE_CLICK = { "biuu_result_share_click", "biuu结果页面--分享点击次数"};
    /**
     * 我的页面我的游戏点击
     */
    public static final String[] MINE_MY_GAME_CLICK = { "mine_my_game_click", "我的页面--我的游戏点击次数"};
    /**
     * 我的页面头像点击
     */
    public static final String[] MINE_PORTRAIT_CLICK = { "mine_portrait_click", "我的页面--头像点击次数"};
    /**
     * 专题页面item点击
     */
    public static final String[] SUBJECT_LIST_CLICK = { "subject_list_click", "专题页面--专题item点击次数"};
    /**
     * 专题详情页专题游戏点击
     */
    public static final String[] TOPIC_GAME_CLICK = { "topic_game_click", "专题详情页--专题游戏点击次数"};
    /**
     * 专题详情页专题游戏点击开始游戏
     */
    public static final String[] TOPIC_GAME_START_CLICK = { "topic_game_start_click", "专题详情页--专题游戏开始点击次数"};
    /**
     * 全部游戏分类游戏点击
     */
    public static final String[] CATEGORY_LIST_CLICK = { "category_list_click", "全部游戏页--分类按钮点击次数"};
    /**
     * 开始游戏点击游戏的类型: icon或按钮
     */
    public static final String[] GAME_START_TYPE = { "game_start_type", "开始游戏的类型: 点击icon或点击按钮"};
    /**
     * 游戏页面游戏分享点击
     */
    public static final String[] GAME_SHARE_CLICK = { "game_share_click", "游戏页悬浮窗--游戏分享的次数"};
    /**
     * 游戏页面游戏退出点击
     */
    public static final String[] GAME_OUT_CLICK = { "game_out_click", "游戏页悬浮窗--游戏退出的次数"};
    /**
     * 游戏页面游戏收藏点击
     */
    public static final String[] GAME_FAVORITE_CLICK = { "game_favorite_click", "游戏页悬浮窗--收藏游戏的次数"};
    /**
     * 首页我的游戏点击
     */
    public static final String[] MAIN_HISTORY_CLICK = { "main_history_click", "首页--我的游戏点击次数"};
    /**
     * 首页搜索点击
     */
    public static final String[] HOME_SEARCH_CLICK = { "home_search_click", "首页--搜索点击次数"};
    /**
     * 首页大家都在玩点击
     */
    public static final String[] HOME_EVERYBODY_PLAY_TAB_CLICK = { "home_everybody_play_tab_click", "首页--大家都在玩点击次数"};
    /**
     * 首页今日新游点击
     */
    public static final String[] HOME_TODAY_NEWS_TAB_CLICK = { "home_today_news_tab_click", "首页--今日新游点击次数"};
    /**
     * 首页全部游戏点击
     */
    public static final String[] HOME_ALL_GAME_CLICK = { "home_all_game_click", "首页--全部游戏点击次数"};
    /**
     * 首页推荐位点击
     */
    public static final String[] MAIN_RECOMMEND_CLICK = { "main_recommend_click", "首页--推荐位点击次数"};
    /**
     * 首页banner位点击
     */
    public static final String[] MAIN_BANNER_CLICK = { "main_banner_click", "首页--banner位点击次数"};
    /**
     * 主页，游戏tab点击
     */
    public static final String[] MAIN_GAME_CLICK = { "main_game_click", "主页--游戏tab点击次数"};
    /**
     * 主页，Biuu点击
     */
    public static final String[] MAIN_BIUU_CLICK = { "main_biuu_click", "主页--Biuu tab点击次数"};
    /**
     * 主页，专题点击
     */
    public static final String[] MAIN_TOPIC_CLICK = { "main_topic_click", "主页--专题tab点击次数"};
    /**
     * 主页，我的点击
     */
    public static final String[] MAIN_MINE_CLICK = { "main_mine_click", "主页--我的tab点击次数"};
    /**
     * 游戏详情页，开始游戏点击
     */
    public static final String[] GAME_DETAILE_START_CLICK = { "game_detaile_start_click", "游戏详情页--开始游戏点击次数"};
    /**
     * 游戏详情页，收藏游戏点击
     */
    public static final String[] GAME_DETAIL_COLLECTION_CLICK = { "game_detail_collection_click", "游戏详情页--收藏游戏点击次数"};
    /**
     * 游戏详情页，发送评论点击
     */
    public static final String[] GAME_DETAIL_SEND_COMMENT_CLICK = { "game_detail_send_comment_click", "游戏详情页--发送评论点击次数"};
    /**
     * 游戏详情页，游戏icon点击
     */
    public static final String[] GAME_DETAILE_ICON_CLICK = { "game_detaile_icon_click", "游戏详情页--游戏icon点击次数"};
    /**
     * 游戏详情页，游戏分享点击
     */
    public static final String[] GAME_DETAIL_SHARE_CLICK = { "game_detail_share_click", "游戏详情页--游戏分享点击次数"};

    /**
     * Its description counts entries into the comment page from the game detail page, although the
     * id names a tab click. The game detail ids mix the spellings detail and detaile, and each
     * string is sent exactly as written, so a changed id must keep the spelling of the event
     * series it continues.
     */
    public static final String[] GAME_DETAIL_COMMENT_TAB_CLICK = { "game_detail_comment_tab_click", "游戏详情页--进入评论页的次数"};
    /**
     * 游戏详情页，类似点击
     */
    public static final String[] GAME_DETAILE_INTRODUCE_ITEM_CLICK = { "game_detaile_introduce_item_click", "游戏详情页--类似游戏点击次数"};
    /**
     * 我的游戏，删除我玩过的历史
     */
    public static final String[] MY_GAME_DELETE_PLAY_HISTORY = { "my_game_delete_play_history", "我的游戏-删除我玩过的历史"};

    /**
     * 我的游戏，我玩过的历史项点击
     */
    public static final String[] MY_GAME_HISTORY_ITEM_CLICK = { "my_game_history_item_click", "我的游戏-我玩过的历史item点击"};

    /**
     * 我的游戏，游戏收藏点击
     */
    public static final String[] MY_GAME_COLLECTION_ITEM_CLICK = { "my_game_collection_item_click", "我的游戏-我的收藏item点击"};

    /**
     * 我的游戏，删除我的游戏收藏
     */
    public static final String[] MY_GAME_DELETE_MY_COLLECTION = { "my_game_delete_my_collection", "我的游戏-删除我的收藏"};
    /**
     * 外部启动游戏详情页
     */
    public static final String[] OUT_START_COUNT = {"out_start_count", "外部启动游戏详情页"};

    // biuu
    public static final String[] BIUU_RESULT = { "biuu_result", "biuu到的结果"};


    /**
     * Click counterpart of the BIUU_RESULT pair; the two ids differ only by the _click suffix, and
     * each keeps its own description at index 1.
     */
    public static final String[] BIUU_RESULT_CLICK = { "biuu_result_click", "biuu到的结果-点击"};
}
