/*
 * Wraps each server endpoint in a static method that checks its arguments, puts the request fields
 * into a fastjson JSONObject, and has HttpUtils turn them into params with the application from
 * ActivityTracker before posting to a fixed URL. Two pairings appear: buildEncryptedParams or
 * buildEncryptedParamsWithExtra goes to postWithToken or postWithTag, while buildEncryptedPayload
 * goes to postWithOptionalToken or a tagged variant, with the same boolean given to both. Results
 * and rejected arguments reach the caller only through the BaseJsonCallback; a null callback ends
 * a call silently. The class keeps no state, and only refreshToken reads stored login data, from
 * UserHelper. sendRequest is the one method driven by a request description instead of a fixed
 * endpoint, and it reports through an OkGo StringCallback.
 */
package com.torvivik.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.StringCallback;
import com.torvivik.bean.DisplayWindowBean;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsDetailRequestParams;
import com.torvivik.bean.LoginInfo;
import com.torvivik.bean.TaskSendInfo;
import com.torvivik.collect.UserHelper;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.os.ActivityTracker;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.share.money.vo.FeaturedGoodsList;
import com.torvivik.share.money.vo.GoodsShareList;
import com.torvivik.statistic.WlbStatisticHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so every method depends only on its arguments, the application from
 * ActivityTracker, and, for refreshToken and finishTask, the helpers they query.
 */
public class ServerApi {
    /**
     * Sends starLoginStatus as the only extra field and tags the request "indexdata" through
     * postWithTag rather than postWithToken.
     */
    public static <T> void getIndexData(int starLoginStatus, @NonNull BaseJsonCallback<T> callback) {
        // The @NonNull annotation is not enforced at run time, so this check is what guards
        // against a null callback; with no callback there is nowhere to report, so the method just
        // returns.
        if (callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("starLoginStatus", starLoginStatus);
        HttpUtils.postWithTag("https://www.app.example/index/getData", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), "indexdata", callback);
    }

    /**
     * Posts only the base params from buildEncryptedParams, with no extra fields, and tags the
     * request "bannerList".
     */
    public static <T> void getBannerList(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithTag("https://www.app.example/index/bannerList", HttpUtils.buildEncryptedParams(
                ActivityTracker.getApplication()), "bannerList", callback);
    }

    /**
     * A null token, account, telNo or callback returns without any callback, so the caller gets no
     * response at all. Empty strings pass this check. The token goes under key "I", the same key
     * login uses.
     */
    public static <T> void bindPhone(String token, int type, String account, String telNo, @NonNull BaseJsonCallback<T> callback) {
        if (token == null || account == null || telNo == null || callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("I", token);
        extra.put("type", type);
        extra.put("account", account);
        extra.put("telNo", telNo);
        HttpUtils.postWithToken("https://www.app.example/user/bindPhone", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * pageNo must be 1 or more; for example, pageNo 0 produces onErrorResponse(1001, ...) and
     * sends no request.
     */
    public static <T> void getGoodsRec(int pageNo, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (pageNo < 1) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("pageNo", pageNo);

        HttpUtils.postWithToken("https://www.app.example/index/goodsRec", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * The endpoint is the caller's url rather than a fixed one, and only emptiness of the url is
     * checked; orderType and pageNo are passed on without the range checks that searchGoods
     * applies.
     */
    public static <T> void getGoodsListByUrl(String url, int orderType, int pageNo, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("orderType", orderType);
        extra.put("pageNo", pageNo);
        HttpUtils.postWithToken(url, HttpUtils.buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Short overload that fixes hasCoupon at 2 and sends no goodsSource; the longer overload lets
     * the caller set both.
     */
    public static <T> void searchGoods(@NonNull String keyword, int orderType, int pageNo,  @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        // Smallest accepted values are orderType 0 and pageNo 1; an empty or null keyword,
        // orderType -1 or pageNo 0 each give error 1001 and no request.
        if (TextUtils.isEmpty(keyword) || orderType < 0 || pageNo < 1) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("q", keyword);
        extra.put("orderType", orderType);
        extra.put("pageNo", pageNo);
        extra.put("hasCoupon", 2);
        HttpUtils.postWithToken("https://www.app.example/goods/search", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Same checks as the short overload, with hasCoupon and goodsSource chosen by the caller;
     * hasCoupon itself is not range-checked.
     */
    public static <T> void searchGoods(@NonNull String keyword, int orderType, int pageNo, int hasCoupon, Goods.ItemType itemType, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(keyword) || orderType < 0 || pageNo < 1) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("q", keyword);
        extra.put("orderType", orderType);
        extra.put("pageNo", pageNo);
        extra.put("hasCoupon", hasCoupon);
        // A null itemType sends goodsSource 0, so the field is always present in the request.
        extra.put("goodsSource", itemType == null ? 0 : itemType.goodsSource());
        HttpUtils.postWithToken("https://www.app.example/goods/search", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Sends only the base params from buildEncryptedParams.
     */
    public static <T> void getUserBaseInfo(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithToken("https://www.app.example/user/baseInfo", HttpUtils.buildEncryptedParams(
                ActivityTracker.getApplication()), callback);
    }

    /**
     * A null or empty goodsId is reported as error 1001 before any request is built.
     */
    public static <T> void getGoodsDetailImgList(@NonNull String goodsId, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(goodsId)) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("goodsId", goodsId);
        HttpUtils.postWithToken("https://www.app.example/goods/detailImgList", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * goodsSource is passed through unchecked; only goodsId is validated.
     */
    public static <T> void getGoodsItem(@NonNull String goodsId, int goodsSource, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(goodsId)) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("goodsId", goodsId);
        extra.put("goodsSource", goodsSource);
        HttpUtils.postWithToken("https://www.app.example/goods/item", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Adds the auth fields used by getCouponUrl and createShareCode: tbAuthCode only when
     * non-empty, so a null or empty code leaves the key out, while ignoreTbAuth is always written.
     * A null extra makes the call do nothing.
     */
    private static void addTbAuth(JSONObject extra, String tbAuthCode, int ignoreTbAuth) {
        if (extra != null) {
            if (!TextUtils.isEmpty(tbAuthCode)) {
                extra.put("tbAuthCode", tbAuthCode);
            }

            extra.put("ignoreTbAuth", ignoreTbAuth);
        }
    }

    /**
     * Reads goodsId, couponId, extraInfo and goodsSource from the Goods, adds the auth fields, and
     * tags the request "RequestGoodsCouponUrl".
     */
    public static <T> void getCouponUrl(@NonNull Goods goods, String tbAuthCode, int ignoreTbAuth, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (goods == null) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        // Runs only after the null check above, so getGoodsId is never called on a null goods.
        if (TextUtils.isEmpty(goods.getGoodsId())) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("goodsId", goods.getGoodsId());
        extra.put("couponId", goods.getCouponId());
        extra.put("extraInfo", goods.extraInfo);
        extra.put("goodsSource", goods.goodsSource);
        addTbAuth(extra, tbAuthCode, ignoreTbAuth);

        HttpUtils.postWithTag("https://www.app.example/goods/getCouponUrl", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), "RequestGoodsCouponUrl", callback);
    }

    /**
     * goods must be non-null, since getGoodsId is called on it with no null check first; an empty
     * goodsId is reported as error 1001.
     */
    public static <T> void createShareCode(Goods goods, String tbAuthCode, int ignoreTbAuth, int source, BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(goods.getGoodsId())) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        // source is sent as a string, so 3 goes out as "3", while goodsSource further down keeps
        // its own type.
        extra.put("source", String.valueOf(source));
        extra.put("goodsId", goods.getGoodsId());
        extra.put("couponId", goods.getCouponId());
        extra.put("extraInfo", goods.extraInfo);
        extra.put("goodsSource", goods.goodsSource);
        // couponClickUrl is added only when non-empty, so the field is either absent or carries a
        // value.
        if (!TextUtils.isEmpty(goods.getCouponClickUrl())) {
            extra.put("couponClickUrl", goods.getCouponClickUrl());
        }
        addTbAuth(extra, tbAuthCode, ignoreTbAuth);

        // Tagged "RequestGoodsShareData"; the URL already ends with the query key tkl and no
        // value.
        HttpUtils.postWithTag("https://www.app.example/goods/createShareCode?tkl=", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), "RequestGoodsShareData", callback);
    }

    /**
     * The false flag goes both to buildEncryptedPayload and to postWithOptionalToken, which keeps
     * the two calls consistent.
     */
    public static <T> void checkInviteCode(@NonNull String inviteCode, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(inviteCode)) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("inviteCode", inviteCode);
        HttpUtils.postWithOptionalToken("https://www.app.example/user/inviteCodeCheck", HttpUtils.
                buildEncryptedPayload(ActivityTracker.getApplication(), extra, false), false, callback);
    }

    public static <T> void login(@NonNull String telNo, @NonNull String I, String inviteCode, int type,
                                 @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(I) || TextUtils.isEmpty(telNo)) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("I", I);
        extra.put("telNo", telNo);
        if (!TextUtils.isEmpty(inviteCode)) {
            extra.put("inviteCode", inviteCode);
        }
        extra.put("type", type);

        HttpUtils.postWithOptionalToken("https://www.app.example/user/login", HttpUtils.
                buildEncryptedPayload(ActivityTracker.getApplication(), extra, false), false, callback);
    }

    /**
     * Sends no extra fields, with false given to both the payload builder and the post call.
     */
    public static <T> void getSearchHot(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithOptionalToken("https://www.app.example/Goods/SearchHot", HttpUtils
                .buildEncryptedPayload(ActivityTracker.getApplication(), null, false), false, callback);
    }

    /**
     * Neither query nor requestTag is checked; both go to postWithTagCancel, with query also
     * placed in the body under "query".
     */
    public static <T> void getSearchAssoc(String requestTag, String query, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("query", query);
        HttpUtils.postWithTagCancel("https://www.app.example/goods/SearchAssoc", HttpUtils
                .buildEncryptedPayload(ActivityTracker.getApplication(), extra, false), requestTag, query, callback);
    }

    /**
     * Passes a null extra to buildEncryptedParamsWithExtra, where getBannerList calls
     * buildEncryptedParams for the same no-field case.
     */
    public static <T> void getFocus(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithToken("https://www.app.example/Index/focus", HttpUtils.
                buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), null), callback);
    }

    /**
     * typeId is sent under "position"; only pageNo is checked, and it must be at least 1.
     */
    public static <T> void getTagList(int cid, int pageNo, String typeId, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (pageNo < 1) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("position", typeId);
        extra.put("pageNo", pageNo);
        extra.put("cid", cid);

        HttpUtils.postWithToken("https://www.app.example/goods/tagList", HttpUtils.
                buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Adds orderType and hasCoupon to the short overload's fields; neither is range-checked here.
     */
    public static <T> void getTagList(int cid, int orderType, int pageNo, int hasCoupon, String typeId, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (pageNo < 1) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("cid", cid);
        extra.put("orderType", orderType);
        extra.put("pageNo", pageNo);
        extra.put("hasCoupon", hasCoupon);
        extra.put("position", typeId);
        HttpUtils.postWithToken("https://www.app.example/goods/tagList", HttpUtils.
                buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Sends no extra fields, with true given to both the payload builder and
     * postWithOptionalToken.
     */
    public static <T> void getSearchWordList(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithOptionalToken("https://www.app.example/index/searchWordList", HttpUtils
                .buildEncryptedPayload(ActivityTracker.getApplication(), null, true), true, callback);
    }

    /**
     * An empty or null telNo is reported as error 1001; otherwise the number is the only extra
     * field.
     */
    public static <T> void checkUser(@NonNull String telNo, BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(telNo)) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("telNo", telNo);
        HttpUtils.postWithToken("https://www.app.example/user/checkUser", HttpUtils.
                buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Does nothing, not even a callback, unless UserHelper holds valid login info, so callers
     * cannot tell a skipped refresh from a pending one.
     */
    public static <T> void refreshToken(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (!UserHelper.getInstance().isLoginInfoValid(loginInfo)) {
            // 未登录情况下，不需要刷新token
            return;
        }

        JSONObject extra = new JSONObject();
        // passId, token and salt all come from the stored login info read above, not from
        // arguments.
        extra.put("passId", loginInfo.getPassId());
        extra.put("token", loginInfo.getToken());
        extra.put("salt", loginInfo.getSalt());
        HttpUtils.postWithToken("https://www.app.example/user/refreshToken", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * A taskId below 1 or any null argument returns without a callback.
     */
    public static <T> void finishTask(int taskId, @NonNull TaskSendInfo taskSendInfo, @NonNull BaseJsonCallback<T> callback) {
        if (taskId < 1 || taskSendInfo == null || callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("action", taskSendInfo);
        extra.put("taskId", taskId);
        // Whole seconds since the epoch; the integer division drops milliseconds, so 12345 ms
        // becomes 12.
        extra.put("timestamp", System.currentTimeMillis() / 1000);

        // The common message is an org.json object; it is turned into a string and parsed again
        // with fastjson so it nests under "client" as a fastjson object.
        org.json.JSONObject commonMsg = WlbStatisticHelper.getCommonMsg(ActivityTracker.getApplication());
        if (commonMsg != null) {
            String commonInfo = commonMsg.toString();
            if (!TextUtils.isEmpty(commonInfo)) {
                // A parse failure is printed and the request still goes out, only without the
                // "client" field.
                try {
                    extra.put("client", JSON.parseObject(commonInfo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        HttpUtils.postWithToken("https://www.app.example/task/finishTask", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Builds a link instead of making a request; an empty or null code gives the bare page URL,
     * otherwise the code is appended as given under inviteCode.
     */
    public static String getInviteUrl(String inviteCode) {
        if (TextUtils.isEmpty(inviteCode)) {
            return "https://www.app.example/h5/m/invite.html";
        } else {
            return "https://www.app.example/h5/m/invite.html?inviteCode=" + inviteCode;
        }
    }

    /**
     * Same shape as getSearchWordList: no extra fields and true for both flags.
     */
    public static <T> void getConfig(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithOptionalToken("https://www.app.example/Config/Index", HttpUtils
                .buildEncryptedPayload(ActivityTracker.getApplication(), null, true), true, callback);
    }

    /**
     * No extra fields, with true for both the payload builder and the post call.
     */
    public static <T> void getSearchSuggest(@NonNull BaseJsonCallback<T> callback){
        if(callback == null){
            return;
        }

        HttpUtils.postWithOptionalToken("https://www.app.example/Goods/SearchSuggest",
                HttpUtils.buildEncryptedPayload(ActivityTracker.getApplication(), null, true), true, callback);
    }

    /**
     * No extra fields, with true for both flags, like getConfig.
     */
    public static <T> void getTaskBubble(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithOptionalToken("https://www.app.example/task/taskBubble", HttpUtils
                .buildEncryptedPayload(ActivityTracker.getApplication(), null, true), true, callback);
    }

    /**
     * pid is sent under "parentId" with no range check.
     */
    public static <T> void getChildTags(@NonNull int pid, @NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("parentId", pid);
        HttpUtils.postWithToken("https://www.app.example/index/tags", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * id is sent under "ad_id" and is not checked for null or empty.
     */
    public static <T> void createShare(String id, BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("ad_id", id);
        HttpUtils.postWithToken("https://www.app.example/index/createShare", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Turns a request description into a plain HTTP call: the url, method, params and headers all
     * come from requestParams. A null description, empty url or null callback returns without a
     * callback.
     */
    public static void sendRequest(GoodsDetailRequestParams requestParams, StringCallback callback) {
        if (requestParams == null || TextUtils.isEmpty(requestParams.url) || callback == null) {
            return;
        }

        Map<String, String> param = null;
        Map<String, String> headers = null;

        // A null or empty list leaves param null rather than an empty map, and that null is passed
        // on to HttpUtils.
        if (requestParams.param != null && !requestParams.param.isEmpty()) {
            param = new HashMap<>();

            // Items with a repeated key overwrite earlier ones; two items keyed "a" with values
            // "1" then "2" leave "a" as "2".
            for (GoodsDetailRequestParams.ParamsItem paramItem : requestParams.param) {
                param.put(paramItem.key, paramItem.value);
            }
        }

        // Built the same way as the params, including the null-when-empty result and
        // last-value-wins for repeated keys.
        if (requestParams.header != null && !requestParams.header.isEmpty()) {
            headers = new HashMap<>();
            for (GoodsDetailRequestParams.ParamsItem headerItem : requestParams.header) {
                headers.put(headerItem.key, headerItem.value);
            }
        }

        // Only 0 selects GET; every other value, not just 1, takes the POST branch.
        if (requestParams.method == 0) {    //0:get 1:post
            HttpUtils.getWithFormFields(requestParams.url, param, headers, callback);
        } else {
            HttpUtils.postWithFormFields(requestParams.url, param, headers, callback);
        }
    }

    /**
     * An empty requestTag or rpmUrl, or a null callback, returns without a callback; requestTag is
     * sent as "goodsId" and rpmUrl as "response".
     */
    public static <T> void parseImageInfo(String requestTag, String rpmUrl, int goodSource, BaseJsonCallback<T> callback) {
        if (TextUtils.isEmpty(requestTag) || TextUtils.isEmpty(rpmUrl) || callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("goodsId", requestTag);
        extra.put("response", rpmUrl);
        extra.put("goodsSource", goodSource);
        HttpUtils.postWithOptionalToken("https://www.app.example/goods/parseImageInfo", HttpUtils.buildEncryptedPayload(
                ActivityTracker.getApplication(), extra, false), false, callback);
    }

    /**
     * Passes a null extra, so only the base params are posted.
     */
    public static <T> void getCategoryList(@NonNull BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithToken("https://www.app.example/index/categoryList", HttpUtils.buildEncryptedParamsWithExtra(
                ActivityTracker.getApplication(), null), callback);
    }

    /**
     * An empty tkl returns without a callback; the request is tagged "tklGoods", with true given
     * to both the payload builder and the post call.
     */
    public static <T> void smartSearchTkl(String tkl, @NonNull BaseJsonCallback<T> callback) {
        if (TextUtils.isEmpty(tkl) || callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("q", tkl);

        HttpUtils.postWithTagAndOptionalToken("https://www.app.example/goods/smartSearch", HttpUtils.
                buildEncryptedPayload(ActivityTracker.getApplication(), extra, true), "tklGoods", true, callback);
    }

    /**
     * Only a null goodsId stops the call, so an empty one is still sent; extraInfo is left out
     * only when null, and an empty string is sent as is.
     */
    public static <T> void getRecommendByGoods(String goodsId, int goodsSource, String extraInfo, BaseJsonCallback<T> callback) {
        if (callback == null || goodsId == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("goodsId",goodsId);
        extra.put("goodsSource",goodsSource);
        if (extraInfo != null) {
            extra.put("extraInfo", extraInfo);
        }
        HttpUtils.postWithToken("https://www.app.example/goods/recomByGoods", HttpUtils
                .buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Accepts pageNo 0, since only negative values are rejected, unlike getGoodsRec, which needs
     * at least 1; pageNo goes out as a string, so 0 becomes "0".
     */
    public static void getGoodsRecommendList(int pageNo, BaseJsonCallback<CommonResponse<FeaturedGoodsList>> callback) {
        if (callback == null) {
            return;
        }

        if (pageNo < 0) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("pageNo", String.valueOf(pageNo));
        HttpUtils.postWithToken("https://www.app.example/recommend/goodsList", HttpUtils.
                buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * goodsIds travels as one string. extraInfo may be empty but not null, and the auth fields
     * follow the same rule as addTbAuth, written inline here.
     */
    public static void getBatchShareCodes(String goodsIds, String extraInfo, String tbAuthCode, int ignoreTbAuth,
                                          BaseJsonCallback<CommonResponse<GoodsShareList>> callback) {

        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(goodsIds) || extraInfo == null) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }
        JSONObject extra = new JSONObject();
        extra.put("goodsIds", goodsIds);
        extra.put("extraInfo", extraInfo);
        extra.put("ignoreTbAuth", ignoreTbAuth);
        if (!TextUtils.isEmpty(tbAuthCode)) {
            extra.put("tbAuthCode", tbAuthCode);
        }
        HttpUtils.postWithToken("https://www.app.example/goods/batchShareCodes", HttpUtils
                .buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Same check and encoding as getGoodsRecommendList: pageNo 0 is accepted and sent as "0", and
     * negative values give error 1001.
     */
    public static <T> void getMaterialList(int pageNo, BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        if (pageNo < 0) {
            callback.onErrorResponse(1001, "参数不合法");
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("pageNo", String.valueOf(pageNo));
        HttpUtils.postWithToken("https://www.app.example/recommend/materialList", HttpUtils.
                buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }

    /**
     * Sends only the base params; the response type is fixed to CommonResponse of
     * DisplayWindowBean by the callback parameter.
     */
    public static void getWindowBanner(BaseJsonCallback<CommonResponse<DisplayWindowBean>> callback) {
        if (callback == null) {
            return;
        }

        HttpUtils.postWithToken("https://www.app.example/index/windowBanner", HttpUtils.
                buildEncryptedParams(ActivityTracker.getApplication()), callback);
    }

    /**
     * type is sent unchecked as the only extra field.
     */
    public static <T> void completeGrowthPopup(int type, BaseJsonCallback<T> callback) {
        if (callback == null) {
            return;
        }

        JSONObject extra = new JSONObject();
        extra.put("type", type);
        HttpUtils.postWithToken("https://www.app.example/user/growthPopupComplete", HttpUtils.
                buildEncryptedParamsWithExtra(ActivityTracker.getApplication(), extra), callback);
    }
}
