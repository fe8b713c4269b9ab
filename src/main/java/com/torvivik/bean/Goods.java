/*
 * Serializable product record holding ids, titles, image links, prices, coupon and activity data
 * and earning splits. Several amounts are stored as strings and converted to doubles on every call
 * rather than cached. The derived checks combine raw fields into booleans, and some getters
 * substitute fallbacks: picUrl for an empty thumbnail, 0 for missing earning splits and a string
 * resource for a missing coupon date. goodsSource is turned into the nested ItemType enum.
 */
package com.torvivik.bean;

import android.text.TextUtils;

import com.torvivik.R;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.NumberParser;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {
    // 淘宝类型商品
    public static final int GOODS_TYPE_TAOBAO = 0;
    // 天猫类型商品
    public static final int GOODS_TYPE_TMALL = 1;
    // 有优惠券
    public static final int HAS_COUPON = 1;
    // 没有优惠券
    public static final int NOT_HAS_COUPON = 2;
    // 商品来源是淘宝
    public static final int GOODS_SOURCE_TB = 0;
    // 商品来源是拼多多
    public static final int GOODS_SOURCE_PDD = 1;

    private String goodsId;
    private String title;
    private String picUrl;
    private float costPrice;//成本价
    /**
     * Kept as a string; getDoubleCoupon and hasCoupon parse it.
     */
    private String couponPrice;//券后价
    private float rebatePrice;//平台佣金
    private String earnSum;//到手价
    private int goodsType;//0:淘宝商品，1：天猫商品
    /**
     * Null when absent; getProxyRebate and getVipRebate then return 0.
     */
    public AllEarnSum allEarnSum;
    private String smallPicUrl;//缩略图
    private int hasCoupon;//是否是优惠券商品，1：有优惠券，2：非优惠券商品
    public float reservePrice;//原价
    public int goodsSource;//商品来源，参考GOODS_SOURCE_系列常量，0-淘宝，1-拼多多

    public GoodsDetailGuide upgrade;//详情页引导flag
    private String activityNum;//商品活动量
    private int activityType;//商品活动类型

    public String shopTitle;//店铺名称
    public String shopPicUrl;//店铺图片
    public String extraInfo; // 额外信息


    public String couponValidDate;//优惠券有效期

    public String purchaseStr;//推荐理由
    private String couponClickUrl;//优惠券的用户点击分享链接
    private String couponId;//优惠券id
    private String goodsUrl;//商品原始链接
    public int isFreeShip;// 是否包邮

    public List<String> detailList;// 详情头部功能图片列表
    public List<String> imgList;//  详情底部详情图列表
    public Revenue revenue;//每个商品对应的等级价格子表



    public String getCouponClickUrl() {
        return couponClickUrl;
    }

    public void setCouponClickUrl(String couponClickUrl) {
        this.couponClickUrl = couponClickUrl;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public float getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(float costPrice) {
        this.costPrice = costPrice;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getEarnSum() {
        return earnSum;
    }

    public void setEarnSum(String earnSum) {
        this.earnSum = earnSum;
    }

    public float getRebatePrice() {
        return rebatePrice;
    }

    public void setRebatePrice(float rebatePrice) {
        this.rebatePrice = rebatePrice;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public int getHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(int hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getActivityNum() {
        return activityNum;
    }

    public void setActivityNum(String activityNum) {
        this.activityNum = activityNum;
    }

    /**
     * The same conversion backs getDoubleCoupon and getDoubleActivityNum; each passes 0 as the
     * second argument to NumberParser.parseDouble.
     */
    public double getDoubleEarnsum() {
        return NumberParser.parseDouble(earnSum, 0);
    }

    public double getDoubleCoupon() {
        return NumberParser.parseDouble(couponPrice, 0);
    }

    public double getDoubleActivityNum() {
        return NumberParser.parseDouble(activityNum, 0);
    }

    /**
     * Both conditions must hold: activityType 2 with activityNum "" gives false, and activityType
     * 0 with "50" also gives false.
     */
    public boolean hasActivity() {
        return activityType > 0 && !TextUtils.isEmpty(activityNum);
    }

    /**
     * Any hasCoupon value except NOT_HAS_COUPON passes the first check, including an unset 0, but
     * the parsed coupon price must also be above 0. Examples: hasCoupon 1 with couponPrice "5.5"
     * is true; 1 with "0" is false; 2 with "5.5" is false.
     */
    public boolean hasCoupon() {
        return hasCoupon != NOT_HAS_COUPON && getDoubleCoupon() > 0;
    }

    /**
     * 返回最好用的普通缩略图链接
     */
    public String getGoodsSmallPicUrl() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to picUrl, which
        // may itself be null.
        if (TextUtils.isEmpty(smallPicUrl)) {
            return picUrl;
        } else {
            return smallPicUrl;
        }
    }

    /**
     * Only exactly 1 counts; 0 or any other number means no free shipping.
     */
    public boolean isFreeShip() {
        return isFreeShip == 1;
    }

    /**
     * 获取代理收益
     */
    public float getProxyRebate() {
        return allEarnSum == null ? 0 : allEarnSum.agentRebate;
    }

    /**
     * 获取vip收益
     */
    public float getVipRebate() {
        return allEarnSum == null ? 0 : allEarnSum.vipRebate;
    }

    /**
     * 获取优惠券有效期
     */
    public String getCouponValidDate() {
        // Needs ActivityTracker.getApplication() to return a live Application so the string
        // resource can be loaded when the date is empty or null.
        if (TextUtils.isEmpty(couponValidDate)) {
            return ActivityTracker.getApplication().getResources().getString(R.string.detail_coupon_desc_hascoupon);
        }
        return couponValidDate;
    }

    /**
     * 根据是否是拼多多返回商品来源类型
     */
    public ItemType getItemType() {
        // Anything other than GOODS_SOURCE_PDD, including an unknown code such as 5, maps to TB.
        if (goodsSource == GOODS_SOURCE_PDD) {
            return ItemType.PDD;
        }
        return ItemType.TB;
    }

    /**
     * 商品的来源类型
     */
    public enum ItemType {
        TB(GOODS_SOURCE_TB),
        PDD(GOODS_SOURCE_PDD);

        private int goodsSource;

        ItemType(int goodsSource) {
            this.goodsSource = goodsSource;
        }

        public int goodsSource() {
            return goodsSource;
        }
    }
}
