/*
 * Analytics event-name strings, grouped by screen or feature under the block headers. Each
 * constant whose Java name ends in _PREFIX holds a value ending in an underscore, and no other
 * value here ends in one, so a name built from a prefix keeps that underscore before its suffix,
 * e.g. ABTEST_PREFIX + "b" is "abtest_b". Letter case in the values does not follow the upper-case
 * Java names, and Java string equality is case-sensitive. Being compile-time String constants, the
 * values are inlined into classes compiled against them, so a changed value reaches those classes
 * only after they are rebuilt.
 */
package com.torvivik.statistic;

/**
 * Every member is a public static final String, so the class holds no changing state and its
 * values are read without making an instance.
 */
public class TrackingEvents {

    /** 淘宝授权初始化 **/
    public static final String ALIBC_INIT_SUCESS = "alibc_init_sucess";//百川SDK初始化成功
    /**
     * Pairs with the initialisation-success name above; the two values are the same up to
     * alibc_init_ and differ only in the last word.
     */
    public static final String ALIBC_INIT_FAILED = "alibc_init_failed";//百川SDK初始化失败
    public static final String ALIBC_AUTHORIZATION_SUCESS = "alibc_authorization_sucess" ;//百川授权成功
    public static final String ALIBC_AUTHORIZATION_FAILED = "alibc_authorization_failed" ;//百川授权失败

    /** 淘宝授权信息 **/
    public static final String ALIBC_AUTH_START = "alibc_auth_start" ;//阿里百川-授权信息 手动扫码授权开始
    /**
     * Separate keys from the ALIBC_AUTHORIZATION_ pair above, even though "alibc_auth" begins all
     * four values; only the exact string tells them apart.
     */
    public static final String ALIBC_AUTH_SUCCESS = "alibc_auth_success" ;//阿里百川-授权成功
    public static final String ALIBC_AUTH_FAILURE = "alibc_auth_failure" ;//阿里百川-授权失败

    public static final String TB_NORMAL_AUTH_START = "tb_normal_auth_start" ;//淘宝授权开始
    public static final String TB_NORMAL_AUTH_SUCCESS = "tb_normal_auth_success" ;//淘宝授权成功

    /**
     * The silent names share tb_silent_auth_ and end in start, success or failure, while the two
     * names above share tb_normal_auth_ instead.
     */
    public static final String TB_SILENT_AUTH_START = "tb_silent_auth_start" ;//淘宝静默授权开始
    public static final String TB_SILENT_AUTH_SUCCESS = "tb_silent_auth_success" ;//淘宝静默授权成功
    public static final String TB_SILENT_AUTH_FAILURE = "tb_silent_auth_failure" ;//淘宝静默授权失败

    public static final String WECHAT_SHARE_IMAGE_TOO_LARGE = "wechat_share_image_too_large"; //微信分享图片过大
    public static final String WECHAT_SHARE_MULTIGRAPH_ERROR = "wechat_share_multigraph_error";//微信多张图片分享失败

    /** APP安全 **/
    public static final String TARGETSDK_PERMISSIONS_GRANT_PREFIX = "targetsdk_permissions_grant_";//权限被允许（前缀）
    public static final String TARGETSDK_PERMISSIONS_PRIVACY_C = "targetsdk_permissions_privacy_c";//隐私权限弹窗
    public static final String TARGETSDK_PERMISSIONS_USER_AGREEMENT_C = "targetsdk_permissions_user_agreement_c";//用户协议与隐私协议
    public static final String TARGETSDK_PERMISSIONS_S_PREFIX = "targetsdk_permissions_s_";//应用权限曝光
    /**
     * The camera names follow targetsdk_permissions_camera_ plus permanently_denied, denied or
     * grant; the storage names below repeat that pattern with storage in place of camera.
     */
    public static final String TARGETSDK_PERMISSIONS_CAMERA_PERMANENTLY_DENIED = "targetsdk_permissions_camera_permanently_denied";//相机权限被永久拒绝
    public static final String TARGETSDK_PERMISSIONS_CAMERA_DENIED = "targetsdk_permissions_camera_denied";//相机权限被拒绝
    /**
     * Not the string a grant prefix would give: TARGETSDK_PERMISSIONS_GRANT_PREFIX + "camera"
     * yields "targetsdk_permissions_grant_camera", whereas this value puts camera before grant.
     */
    public static final String TARGETSDK_PERMISSIONS_CAMERA_GRANT = "targetsdk_permissions_camera_grant";//相机权限被允许
    public static final String TARGETSDK_PERMISSIONS_STORAGE_PERMANENTLY_DENIED = "targetsdk_permissions_storage_permanently_denied";//存储权限被永久拒绝
    public static final String TARGETSDK_PERMISSIONS_STORAGE_DENIED = "targetsdk_permissions_storage_denied";//存储权限被拒绝
    public static final String TARGETSDK_PERMISSIONS_STORAGE_GRANT = "targetsdk_permissions_storage_grant";//存储权限被允许

    /**首页Tab**/
    public static final String SY_JINGXUAN_S_PREFIX = "sy_jingxuan_s_";//精选商品曝光（前缀）
    public static final String SY_C_BG = "sy_c_bg";
    public static final String SY_C_SEARCH = "sy_c_search";//APP首页搜索栏
    /**
     * The value starts with upper-case SY_, unlike "sy_c_search" and "sy_s_banner_" around it;
     * since string equality is case-sensitive, the case has to be kept exactly.
     */
    public static final String SY_REFRESH = "SY_refresh";//APP首页刷新
    public static final String SY_S_BANNER_PREFIX = "sy_s_banner_";
    public static final String SY_MINI_INLET_PREFIX = "SY_mini_inlet_";
    /**
     * The agent and invite values below all begin with upper-case SY_C_; the invite ones add
     * invite_ and then C, wechat, copy, friend, save or B.
     */
    public static final String SY_C_AGENT_C = "SY_C_agent_C";
    public static final String SY_C_AGENT_B = "SY_C_agent_B";
    public static final String SY_C_INVITE_C = "SY_C_invite_C";
    /**
     * The wechat, copy, friend and save endings also follow ME_C_invite_ in the section further
     * down, so the two sections' values stay distinct only through their first two letters.
     */
    public static final String SY_C_INVITE_WECHAT = "SY_C_invite_wechat";
    public static final String SY_C_INVITE_COPY = "SY_C_invite_copy";
    public static final String SY_C_INVITE_FRIEND = "SY_C_invite_friend";
    public static final String SY_C_INVITE_SAVE = "SY_C_invite_save";
    public static final String SY_C_INVITE_B = "SY_C_invite_B";

    /**分类Tab**/
    public static final String CATEGORY_C = "category_c";
    /**
     * The value of CATEGORY_C above, "category_c", is the leading part of this prefix and the
     * next, so every name built from them starts with it too, e.g. this prefix + "5" is
     * "category_c_tab1_id_5".
     */
    public static final String CATEGORY_C_TAB1_ID_PREFIX = "category_c_tab1_id_";//页面跳转链接-分类页面
    public static final String CATEGORY_C_TAB2_ID_PREFIX = "category_c_tab2_id_";//页面跳转链接（前缀）
    /**
     * These two use an upper-case C, so this prefix + "2" is "category2_C_2", which shares only
     * "category" with the lower-case category_c values above.
     */
    public static final String CATEGORY2_C_PREFIX = "category2_C_";//分类页面二级导航栏
    public static final String CATEGORY1_C_PREFIX = "category1_C_";//分类页面一级导航栏

    public static final String HOT_PAGE = "hot_page" ;//精选-热销-进入页
    /**
     * XS_C and XS_S are the value of XS, "xs", declared in the 赚钱 section, followed by _c or _s.
     */
    public static final String XS_C = "xs_c";
    public static final String XS_S = "xs_s";

    public static final String IS_C_PDD = "is_c_pdd" ;//精选-拼-进入页
    public static final String IS_C_SEARCH = "is_c_search" ;//精选-拼-搜索栏点击
    public static final String IS_C_CANCEL = "is_c_cancel" ;
    public static final String IS_S = "is_s" ;//精选-拼-搜索栏展示

    public static final String ACTIVITY_C_BANNER_PREFIX = "activity_C_banner_" ;//活动页面-点击按钮
    public static final String ACTIVITY_C_GUDINGBANNER_PREFIX = "activity_C_gudingbanner_" ;//活动页面-固定Banner点击
    public static final String ACTIVITY_C_PRICE_PREFIX = "activity_C_price_" ;//活动页面-立即购买点击
    public static final String ACTIVITY_C_SALE_PREFIX = "activity_C_sale_" ;//活动页面--下单点击
    public static final String ACTIVITY_C_RECOMMEND_PREFIX = "activity_C_recommend_" ;//活动页面-推荐商品点击
    public static final String ACTIVITY_C_DETAIL_PREFIX = "activity_C_detail_";//活动详情
    /**
     * The s prefixes here are lower-case while the C prefixes above are upper-case, so the same
     * suffix "3" gives "activity_s_banner_3" and "activity_C_banner_3", two distinct names.
     */
    public static final String ACTIVITY_S_BANNER_PREFIX = "activity_s_banner_";
    public static final String ACTIVITY_S_GUDINGBANNER_PREFIX = "activity_s_gudingbanner_";
    public static final String ACTIVITY_REFRESH_PREFIX = "activity_refresh_";


    public static final String KP_SKIP_C_ID_PREFIX = "kp_skip_c_id_";
    /**
     * KP_S_PREFIX has a lower-case s, KP_C_PREFIX an upper-case C and KP_SKIP_C_ID_PREFIX a
     * lower-case c; the three values share only "kp_".
     */
    public static final String KP_S_PREFIX = "kp_s_";
    public static final String KP_C_PREFIX = "kp_C_";

    public static final String SEARCH_COMMON = "search_common" ;//搜索栏
    public static final String SEARCH_SUGGEST = "search_suggest" ;//搜索栏联想词
    public static final String SEARCH_HOT_TAG = "search_hot_tag" ;//搜索栏热搜词
    public static final String SEARCH_HIS_TAG = "search_his_tag" ;//搜索栏历史搜索

    /**
     * The search_C_ values are separate keys from the lower-case search_ ones above:
     * SEARCH_C_SUGGEST is "search_C_suggest", not SEARCH_SUGGEST's "search_suggest".
     */
    public static final String SEARCH_C = "search_C";
    public static final String SEARCH_TAB_C = "search_tab_C";
    public static final String SEARCH_C_PRICEDOWN = "search_C_pricedown";
    public static final String SEARCH_C_RECOM = "search_C_recom";
    public static final String SEARCH_C_SUGGEST = "search_C_suggest";
    public static final String SEARCH_C_HIS_TAG = "search_C_his_tag";
    public static final String SEARCH_C_HOT_TAG = "search_C_hot_tag";
    public static final String SEARCH_C_SALE = "search_C_sale";
    public static final String SEARCH_C_DELETE = "search_C_delete";
    public static final String SEARCH_C_PRICEUP = "search_C_priceup";
    /**
     * These four use a lower-case search_c_ start, unlike the search_C_ values just above, and end
     * in zy, tb, pdd or zy_pdd.
     */
    public static final String SEARCH_C_ZY = "search_c_zy";
    public static final String SEARCH_C_TB = "search_c_tb";
    public static final String SEARCH_C_PDD = "search_c_pdd";
    public static final String SEARCH_C_ZY_PDD = "search_c_zy_pdd";
    /**
     * The result values put c after searchresult, so "searchresult_c_tb" differs from
     * SEARCH_C_TB's "search_c_tb" in its first word.
     */
    public static final String SEARCHRESULT_C_TB = "searchresult_c_tb";
    public static final String SEARCHRESULT_C_PDD = "searchresult_c_pdd";

    public static final String SEARCH_YL= "search_yl";//搜索热词
    public static final String SEARCH_S_YL = "search_s_yl";//搜索热词曝光

    /**
     * Lower-case c here but upper-case C in SEARCH_C_HOT_TAG, so this prefix + "1" gives
     * "search_c_hot_tag_1", which does not begin with "search_C_hot_tag".
     */
    public static final String SEARCH_HOT_TAG_PREFIX = "search_c_hot_tag_";//搜索热词（前缀）
    public static final String SEARCH_IS= "search_is"; //搜索框曝光

    public static final String NQ_C_LQ = "nq_c_lq";//拼多多拼购-跳转点击
    public static final String NQ_C_GM = "nq_c_gm";//首页-拼多多拼购券购买点击
    /**
     * Both prefixes share nq_c_ with the two exact values above and then add sq_ or spidsb_, e.g.
     * NQ_C_SQ_PREFIX + "9" is "nq_c_sq_9".
     */
    public static final String NQ_C_SQ_PREFIX = "nq_c_sq_";//首页-拼多多拼购前置券领取点击（前缀）
    public static final String NQ_C_SPIDSB_PREFIX = "nq_c_spidsb_";//首页-拼多多拼购跳转点击（前缀）

    public static final String ZHUANQIAN_C = "zhuanqian_c";
    public static final String ME_C_BANNER = "ME_C_banner";
    /**
     * Carries no c or s marker, so a suffix follows "tuisong_" directly.
     */
    public static final String TUISONG_PREFIX = "tuisong_";

    /**APP启动**/
    public static final String ENTER_USER_GUIDE = "enter_user_guide";//进入引导页
    public static final String ENTER_DEFAULT_LAUNCH = "enter_default_launch";
    public static final String NEW_USER_GUIDE_ENTER_MAIN = "new_user_guide_enter_main";
    public static final String GUIDE_C_SQ = "guide_c_sq";
    /**
     * This value is entirely upper-case, matching its Java name, which few values here do.
     */
    public static final String LOGIN_C = "LOGIN_C";
    /**
     * The three new_ values split into "new_s_pop" and two names that add look or close after
     * "new_c_pop_".
     */
    public static final String NEW_S_POP = "new_s_pop";//新人首次打开APP曝光广告弹窗
    public static final String NEW_C_POP_LOOK = "new_c_pop_look";//新人首次打开APP曝光弹窗查看规则点击
    public static final String NEW_C_POP_CLOSE = "new_c_pop_close";//新人首次打开APP曝光弹窗关闭点击

    /**
     * On and off share LIST_C_coupon_ and differ only in the last word; the pdd_rank_c_quan_ pair
     * below has the same shape with open and close.
     */
    public static final String LIST_C_COUPON_ON = "LIST_C_coupon_on";//列表页面优惠券按钮点击-开
    public static final String LIST_C_COUPON_OFF = "LIST_C_coupon_off";//列表页面优惠券按钮点击-关
    public static final String PDD_RANK_C_QUAN_OPEN = "pdd_rank_c_quan_open";//拼多多列表页面优惠券按钮点击-开
    public static final String PDD_RANK_C_QUAN_CLOSE = "pdd_rank_c_quan_close";//拼多多列表页面优惠券按钮点击-关
    /**
     * The sort values share pdd_rank_c_ and end in price_down, price_up, sale or recommend.
     */
    public static final String PDD_RANK_C_PRICE_DOWN = "pdd_rank_c_price_down";//拼多多列表价格排序点击-降序
    public static final String PDD_RANK_C_PRICE_UP = "pdd_rank_c_price_up";//拼多多列表价格排序点击-升序
    public static final String PDD_RANK_C_SALE = "pdd_rank_c_sale";//拼多多列表销量排序点击
    public static final String PDD_RANK_C_RECOMMEND = "pdd_rank_c_recommend";//拼多多列表推荐排序点击

    /**赚钱Tab**/
    public static final String XS = "xs";
    public static final String ZHUANQIAN_BAOKUAN_C = "zhuanqian_baokuan_c";//赚钱-爆款特价
    /**
     * The share and copy values below are ZHUANQIAN_BAOKUAN_C's "zhuanqian_baokuan_c" followed by
     * _share, _copy or a longer ending, e.g. "zhuanqian_baokuan_c_share_wechat".
     */
    public static final String ZHUANQIAN_BAOKUAN_C_SHARE_WECHAT = "zhuanqian_baokuan_c_share_wechat";
    public static final String ZHUANQIAN_BAOKUAN_C_SHARE_C = "zhuanqian_baokuan_c_share_c";
    public static final String ZHUANQIAN_BAOKUAN_C_SHARE_FRIEND = "zhuanqian_baokuan_c_share_friend";
    public static final String ZHUANQIAN_BAOKUAN_C_SHARE_DOWN = "zhuanqian_baokuan_c_share_down";
    public static final String ZHUANQIAN_BAOKUAN_C_COPY_BUZHOU = "zhuanqian_baokuan_c_copy_buzhou";
    public static final String ZHUANQIAN_BAOKUAN_C_COPY_TUIJIAN = "zhuanqian_baokuan_c_copy_tuijian";
    public static final String ZHUANQIAN_BAOKUAN_C_SHARE = "zhuanqian_baokuan_c_share";
    public static final String ZHUANQIAN_BAOKUAN_C_SHARE_COPY = "zhuanqian_baokuan_c_share_copy";
    public static final String ZHUANQIAN_XUANCHUAN_C = "zhuanqian_xuanchuan_c";//赚钱-宣传有礼
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE = "zhuanqian_xuanchuan_c_share";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_DOWN_PREFIX = "zhuanqian_xuanchuan_c_share_down_";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_C = "zhuanqian_xuanchuan_c_share_c";
    /**
     * Each xuanchuan _PREFIX value is its exact sibling plus "_": ZHUANQIAN_XUANCHUAN_C_SHARE_C is
     * "zhuanqian_xuanchuan_c_share_c", and this prefix + "2" is "zhuanqian_xuanchuan_c_share_c_2",
     * so a built name never equals the exact one.
     */
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_C_PREFIX = "zhuanqian_xuanchuan_c_share_c_";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_WECHAT_PREFIX = "zhuanqian_xuanchuan_c_share_wechat_";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_FRIEND_PREFIX = "zhuanqian_xuanchuan_c_share_friend_";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_COPY_PREFIX = "zhuanqian_xuanchuan_c_share_copy_";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_DOWN = "zhuanqian_xuanchuan_c_share_down";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_WECHAT = "zhuanqian_xuanchuan_c_share_wechat";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_FRIEND = "zhuanqian_xuanchuan_c_share_friend";
    public static final String ZHUANQIAN_XUANCHUAN_C_SHARE_COPY = "zhuanqian_xuanchuan_c_share_copy";
    public static final String ZHUANQIAN_DUOTU_C_DUOTU = "zhuanqian_duotu_c_duotu";//赚钱-多图专区
    public static final String ZHUANQIAN_DUOTU_C_DANTU = "zhuanqian_duotu_c_dantu";//赚钱-单图专区
    public static final String ZHUANQIAN_SHANGXUEYUAN_C= "zhuanqian_shangxueyuan_c";//赚钱-商学院模块入口
    /**
     * Both prefixes use lower-case c and s, so ZT_C_PREFIX + "7" is "zt_c_7" and ZT_S_PREFIX + "7"
     * is "zt_s_7".
     */
    public static final String ZT_C_PREFIX = "zt_c_";//专题页面点击
    public static final String ZT_S_PREFIX= "zt_s_";//专题页面显示

    /**橱窗**/
    public static final String CHUCHUANG_PINZHI_C = "chuchuang_pinzhi_c";
    public static final String CHUCHUANG_PINZHI_C_PREFIX = "chuchuang_pinzhi_c_";
    /**
     * A built name can equal this one: CHUCHUANG_PINZHI_C_PREFIX + "more" is exactly
     * "chuchuang_pinzhi_c_more", the value declared here.
     */
    public static final String CHUCHUANG_PINZHI_C_MORE = "chuchuang_pinzhi_c_more";
    public static final String CHUCHUANG_PINZHI_S_PREFIX = "chuchuang_pinzhi_s_";
    public static final String CHUCHUANG_XIANSHI_S_PREFIX = "chuchuang_ xianshi _s_";
    public static final String CHUCHUANG_XIANSHI_C_MORE = "chuchuang_xianshi_c_more";
    /**
     * The cainixihuan and bangdan groups each pair an _s_ prefix with an exact value ending in
     * _c_more.
     */
    public static final String CHUCHUANG_CAINIXIHUAN_S_PREFIX = "chuchuang_cainixihuan_s_";
    public static final String CHUCHUANG_CAINIXIHUAN_C_MORE = "chuchuang_cainixihuan_c_more";
    public static final String CHUCHUANG_BANGDAN_C_MORE = "chuchuang_bangdan_c_more";
    public static final String CHUCHUANG_BANGDAN_S_PREFIX = "chuchuang_bangdan_s_";


    /**弹窗Tab**/
    public static final String AD_C_CONFIRM_PREFIX = "ad_C_confirm_";//首页-弹窗点击-我知道了
    /**
     * The three ad_ prefixes use upper-case C and S, e.g. AD_S_POP_PREFIX + "4" is "ad_S_pop_4".
     */
    public static final String AD_S_POP_PREFIX = "ad_S_pop_";//首页-弹窗展示
    public static final String AD_C_CANCEL_PREFIX = "ad_C_cancel_";//首页-弹窗点击-取消

    /**我的Tab**/
    public static final String ME_C_ICON = "me_c_icon";
    public static final String ME_C_PROFILE = "me_c_profile";//个人主页
    /**
     * Differs from ME_C_INVITE_LOWER only in letter case ("ME_C_invite" against "me_C_invite");
     * with case-sensitive equality they are two distinct keys.
     */
    public static final String ME_C_INVITE = "ME_C_invite";//推广主页
    public static final String ME_C_GROW = "me_c_grow";//成长中心金额
    public static final String ME_C_KFWX = "me_c_kfwx";//联系微信客服
    public static final String ME_C_KFDH = "me_c_kfdh";//联系电话客服
    public static final String ME_C_INVITE_LOWER = "me_C_invite";//我的页面-推广下级
    public static final String ME_C_FORACCOUNT = "me_C_foraccount";//我的页面--待入账
    public static final String ME_C_INTOACCOUNT = "me_C_intoaccount";//我的页面--已入账
    public static final String ME_C_INVALIDORDER = "me_C_invalidorder";//我的页面--无效订单
    public static final String ME_C_ALLORDER = "me_C_allorder";//我的页面--全部订单
    /**
     * These income and order-count values use an all lower-case me_c_ start, while the order
     * values just above use me_C_.
     */
    public static final String ME_C_SOON_INCOME = "me_c_soon_income";//即将入账
    public static final String ME_C_ALL_INCOME = "me_c_all_income";//累计佣金
    public static final String ME_C_TODAY_BROKERAGE = "me_c_today_brokerage";//今日佣金
    public static final String ME_C_YES_BROKERAGE = "me_c_yes_brokerage";//昨日佣金
    public static final String ME_C_TODAY_ORDER = "me_c_today_order";//今日订单
    /**
     * From here the values start with upper-case ME_C_ again; ME_C_INVITE_COPY is
     * "ME_C_invite_copy", which differs from SY_C_INVITE_COPY only in its first two letters.
     */
    public static final String ME_C_HELP = "ME_C_help";//收益查询帮看
    public static final String ME_C_WITHDRAW = "ME_C_withdraw";//我的页面点击微信提现
    public static final String ME_C_INVITE_SAVE = "ME_C_invite_save";//推广主页保存二维码
    public static final String ME_C_INVITE_COPY = "ME_C_invite_copy";//推广主页点击复制邀请码
    public static final String ME_C_COPY_INCODE = "ME_C_copy_incode";//复制邀请码
    public static final String ME_C_INVITE_WECHAT = "ME_C_invite_wechat";//推广主页点击微信好友分享
    public static final String ME_C_INVITE_FRIEND = "ME_C_invite_friend";//推广主页点击微信朋友圈分享
    public static final String ME_C_PARTNER = "ME_C_partner";//我的页面--我的合作
    public static final String ME_C_CARD = "me_c_card";//我的页面--绑定微信
    public static final String ME_C_CONTACT_UPPER = "ME_C_contact";//我的页面--联系上级
    public static final String ME_C_MESSAGE = "ME_C_message";//我的页面--消息通知
    public static final String ME_C_SETTING = "ME_C_setting";//我的页面--设置
    public static final String ME_C_INCOME = "ME_C_income";//收益详情页面
    public static final String ME_C_ABOUTGSQ = "ME_C_aboutGSQ";//关于卡片点击
    /**
     * These two nest under me_setting_c_, not the upper-case SETTING_C_ start used in the next
     * section.
     */
    public static final String ME_SETTING_C_ANQUAN = "me_setting_c_anquan";//设置页面--安全
    public static final String ME_SETTING_C_XIAOXI = "me_setting_c_xiaoxi";//设置页面--消息

    /**设置**/
    public static final String SETTING_C_AGREEMENT = "SETTING_C_agreement";
    /**
     * The SETTING_C_ values keep an upper-case start and a lower-case last word, e.g.
     * "SETTING_C_logout".
     */
    public static final String SETTING_C_LOGOUT = "SETTING_C_logout";
    public static final String SETTING_C_UPDATE = "SETTING_C_update";

    public static final String NOT_SUPPORT_ABIV7_PREFIX = "not_support_abiv7_";//该设备不支持V7


    /**帮助中心**/
    public static final String REGISTERED_C = "registered_C";//帮助中心-注册登录首页展示
    /**
     * This and the next value are REGISTERED_C's "registered_C" followed by _scan or _incode.
     */
    public static final String REGISTERED_C_SCAN = "registered_C_scan";//帮助中心-扫码绑定
    public static final String REGISTERED_C_INCODE = "registered_C_incode";//帮助中心-保存二维码

    /**淘口令**/
    public static final String TKL_C_QKK = "tkl_c_qkk";//淘口令页面跳转时长
    public static final String TKL_S = "tkl_s";//淘口令曝光
    /**商品列表跳转**/
    public static final String JIAODIAN_C_PREFIX = "jiaodian_C_";

    /**优惠券授权**/
    public static final String COUPON_SHOUQUAN_SUCCESS = "coupon_shouquan_success";//优惠券授权成功
    /**
     * This value is the start of COUPON_SHOUQUAN_SUCCESS above, which adds "_success".
     */
    public static final String COUPON_SHOUQUAN = "coupon_shouquan";//优惠券授权

    /**商品详情**/
    public static final String DETAIL_C_LOGIN = "detail_c_login";//商品详情-领取神券
    /**
     * A built name can match an exact one: DETAIL_C_PREFIX + "login" equals DETAIL_C_LOGIN's
     * "detail_c_login", and + "rights" or + "upgrade" gives the two values at the end of this
     * section.
     */
    public static final String DETAIL_C_PREFIX = "detail_c_";
    /**
     * Upper-case C here, so DETAIL_C_SHARE_PREFIX + "tkl_tb" gives "detail_C_share_tkl_tb", which
     * is not DETAIL_C_SHARE_TKL_TB's lower-case "detail_c_share_tkl_tb".
     */
    public static final String DETAIL_C_SHARE_PREFIX = "detail_C_share_";//商品详情-点击分享
    public static final String DETAIL_C_BUY_PREFIX = "detail_C_buy_";
    /**
     * The two coupon prefixes differ only in the digit before the final underscore.
     */
    public static final String DETAIL_C_COUPON2_PREFIX = "detail_C_coupon2_";
    public static final String DETAIL_C_COUPON1_PREFIX = "detail_C_coupon1_";
    public static final String DETAIL_CLICK = "detail_click";//商品详情页面点击评论和直接购买按钮
    public static final String DETAIL_REFRESH = "detail_refresh";
    /**
     * The share values below form two sets of four, one ending in tb and one in pdd; the first set
     * has tkl where the second has link.
     */
    public static final String DETAIL_C_SHARE_TKL_TB = "detail_c_share_tkl_tb";//商品详情分享淘口令
    public static final String DETAIL_C_SHARE_SAVE_TB = "detail_c_share_save_tb";//商品详情分享保存至本地
    public static final String DETAIL_C_SHARE_WECHAT_TB = "detail_c_share_wechat_tb";//商品详情分享微信好友
    public static final String DETAIL_C_SHARE_FRIEND_TB = "detail_c_share_friend_tb";//商品详情分享微信朋友圈
    public static final String DETAIL_C_SHARE_LINK_PDD = "detail_c_share_link_ pdd";//商品详情分享链接
    public static final String DETAIL_C_SHARE_SAVE_PDD = "detail_c_share_save_ pdd";//商品详情分享保存至本地
    public static final String DETAIL_C_SHARE_WECHAT_PDD = "detail_c_share_wechat_pdd";//商品详情分享微信好友
    public static final String DETAIL_C_SHARE_FRIEND_PDD = "detail_c_share_friend_pdd";//商品详情分享微信朋友圈
    public static final String DETAIL_C_RIGHTS = "detail_c_rights";//商品详情页点击权益模块
    public static final String DETAIL_C_UPGRADE = "detail_c_upgrade";//商品详情页点击升级vip

    /**分享**/
    public static final String SHARE_C_PREFIX = "share_c_";
    /**
     * SHARE_C_PREFIX is the start of this prefix and the next, so SHARE_C_PREFIX + "wechat_1" and
     * SHARE_C_WECHAT_PREFIX + "1" both give "share_c_wechat_1".
     */
    public static final String SHARE_C_WECHAT_PREFIX = "share_c_wechat_";
    public static final String SHARE_C_FRIEND_PREFIX = "share_c_friend_";

    /**注册**/
    public static final String INVITEME_C = "inviteme_c";

    /**
     * This prefix stands outside any section header; a suffix follows "json_covert_exception_"
     * directly.
     */
    public static final String JSON_COVERT_EXCEPTION_PREFIX = "json_covert_exception_";

    /**数据竞品**/
    public static final String DATA_GWC_PREFIX = "data_gwc_";

    /**补充**/
    public static final String SQ_C_GO= "sq_c_go";//跳转到帮看授权页面
    /**
     * Upper-case TOKEN_S_ start, unlike the lower-case sq_ values around it.
     */
    public static final String TOKEN_S_TIMEOUT = "TOKEN_S_timeout";//TOKEN失效
    public static final String SQ_S = "sq_s";//授权页面展示
    public static final String SQ_SHIBAI_CLI = "sq_shibai_cli";//授权二次确认点击
    public static final String SQ_SUCCESS_S= "sq_success_s";//淘宝券授权成功展示
    /**
     * These two and SQ_SHIBAI_CLI, SQ_SHIBAI_SER all begin with "sq_shibai"; these two run the
     * next word on without an underscore.
     */
    public static final String SQ_SHIBAILINGQUAN = "sq_shibailingquan";
    public static final String SQ_SHIBAISUANLE = "sq_shibaisuanle";
    public static final String SQ_FAIL_S= "sq_fail_s";
    public static final String SQ_CHONGFU = "sq_chongfu";
    public static final String SQ_SHIBAI_SER = "sq_shibai_ser";
    public static final String CHANNEL_CATCH_FAILURE = "channel_catch_failure";//渠道号获取失败
    /**
     * The three dls_c_ values end in kan, guan and daoqi_kan, the last putting daoqi_ before the
     * kan ending.
     */
    public static final String DLS_C_KAN = "dls_c_kan";
    public static final String DLS_C_GUAN = "dls_c_guan";
    public static final String DLS_C_DAOQI_KAN = "dls_c_daoqi_kan";

    /**
     * This prefix has no section header and no c or s marker; a suffix follows "abtest_" directly.
     */
    public static final String ABTEST_PREFIX = "abtest_";

    /**优惠券补充**/
    public static final String GWC_C = "gwc_c";
    /**
     * GWC_C's "gwc_c" begins this and each later gwc_c_ value, but not GWC_GOODS_PREFIX
     * ("gwc_goods_") or DATA_GWC_PREFIX ("data_gwc_").
     */
    public static final String GWC_C_COUPON = "gwc_c_coupon";
    public static final String GWC_C_LOGIN = "gwc_c_login";
    public static final String GWC_C_HELP = "gwc_c_help";
    public static final String GWC_C_GOODS = "gwc_c_goods";
    public static final String GWC_GOODS_PREFIX = "gwc_goods_";
    public static final String GWC_C_FANLI = "gwc_c_fanli";
    public static final String GWC_C_GL = "gwc_c_gl";
    public static final String GWC_C_SQ = "gwc_c_sq";
    /**
     * This and the next value append success or fail to GWC_C_SQ's "gwc_c_sq" with no underscore,
     * e.g. "gwc_c_sq" + "fail" is "gwc_c_sqfail".
     */
    public static final String GWC_C_SQSUCCESS = "gwc_c_sqsuccess";
    public static final String GWC_C_SQFAIL = "gwc_c_sqfail";
    public static final String GWC_C_REFRESH = "gwc_c_refresh";


    /**特价商品**/
    public static final String SJ_C_SJ = "sj_c_sj";
    /**
     * Shares "sj_c_" with SJ_C_SJ above and differs only in the last word.
     */
    public static final String SJ_C_QX = "sj_c_qx";


    /**拼多多优惠返利临时事件**/
    public static final String ORDER_C_PDD = "order_c_pdd";//新手教程订单-拼多多点击
    /**
     * Shares "order_c_" with ORDER_C_PDD above and ends in tb, the same pair of endings the search
     * values use.
     */
    public static final String ORDER_C_TB = "order_c_tb";//新手教程订单-淘宝点击

    /**热更新**/
    public static final String HOTFIX_INSTALL_START = "hotfix_install_start"; // 补丁合成开始
    public static final String HOTFIX_INSTALL_SUCCESS = "hotfix_install_success"; // 补丁合成成功
    public static final String HOTFIX_INSTALL_FAIL = "hotfix_install_fail"; // 补丁合成失败
    public static final String HOTFIX_DOWNLOAD_START = "hotfix_download_start";// 补丁下载开始
    public static final String HOTFIX_DOWNLOAD_SUCCESS = "hotfix_download_success"; // 补丁下载成功
    public static final String HOTFIX_DOWNLOAD_FAIL_PREFIX = "hotfix_download_fail_"; // 补丁下载失败
    /**
     * The hotfix values cover request, download and install stages, each with a start and a
     * success name; failure is an exact name for install but a prefix for request and download,
     * e.g. HOTFIX_REQUEST_FAIL_PREFIX + "1" is "hotfix_request_fail_1".
     */
    public static final String HOTFIX_REQUEST_START = "hotfix_request_start"; // 请求补丁开始
    public static final String HOTFIX_REQUEST_SUCCESS = "hotfix_request_success";// 请求补丁成功
    public static final String HOTFIX_REQUEST_FAIL_PREFIX = "hotfix_request_fail_";// 补丁请求失败
    public static final String OPEN_UPDATE_DIALOG = "open_update_dialog"; // 开始更新弹框

    /**
     * This and the two tab values below are whole names, not prefixes, so no suffix is expected
     * after them.
     */
    public static final String HTTP_REQUEST_TIMEOUT = "http_request_timeout"; // 接口请求超时
    public static final String HOME_EARN_BOTTOM_TAB__ERROR = "home_earn_bottom_tab__error";// 底部导航tab异常
    public static final String EARN_TOP_TAB_ERROR = "earn_top_tab_error";// 顶部导航tab异常
    /**
     * Both tc_ values use lower-case c and s markers after the shared "tc_" start.
     */
    public static final String TC_C_NEW_KNOW = "tc_c_new_know"; // 首页弹窗点击
    public static final String TC_S_MC = "tc_s_mc"; // 首页弹窗曝光
}
