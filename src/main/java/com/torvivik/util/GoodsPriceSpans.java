/*
 * Builds display strings and styled SpannableStrings for a Goods item: prices, coupons, sales
 * counts, titles and rebate labels. bind must come first. It stores the goods and an optional
 * DetailInfoProvider, and picks a platform formatter by item type that the title and origin-price
 * methods then use. Most builders format a string resource from the application's Resources, then
 * place TextAppearanceSpan or StrikethroughSpan ranges at character offsets. Several of those
 * offsets are fixed lengths of literal prefixes that must match the resource text. Rebate getters
 * go through a lazily created BaseGoodsStyle when no provider was bound.
 */
package com.torvivik.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;

import com.torvivik.R;
import com.torvivik.bean.Goods;
import com.torvivik.common.SharedPrefs;
import com.torvivik.detail.showinfo.AbsGoodsShowInfo;
import com.torvivik.detail.showinfo.PddGoodsShowInfo;
import com.torvivik.detail.showinfo.TaobaoGoodsShowInfo;
import com.torvivik.detail.showinfo.TmallGoodsShowInfo;
import com.torvivik.detail.style.BaseGoodsStyle;
import com.torvivik.detail.style.DetailInfoProvider;
import com.torvivik.os.ActivityTracker;

/**
 * 商品展示用的价格、券和标题等文本样式构建
 */
public class GoodsPriceSpans {

    /**
     * Set only by bind. The structured-data getters dereference it without a null check, so they
     * need a bind with non-null goods first; getCouponPriceSpan is the exception, and hasGoods
     * lets callers check.
     */
    private Goods mGoods;

    private DetailInfoProvider mDetailHolder;

    /**
     * Chosen in bind. It stays null, or keeps the previous choice, when bind gets null goods.
     */
    private AbsGoodsShowInfo mTitleFormatter;

    /**
     * PDD items always get the PDD formatter. For other items, goodsType 1 selects Tmall and any
     * other value Taobao. A null detailProvider here clears any style created earlier by
     * ensureDetailHolder.
     */
    public void bind(Goods goods, DetailInfoProvider detailProvider) {
        mGoods = goods;
        mDetailHolder = detailProvider;
        if (mGoods != null) {
            if (mGoods.getItemType() == Goods.ItemType.PDD) {
                mTitleFormatter = new PddGoodsShowInfo();
            } else {
                if (goods.getGoodsType() == 1) {
                    mTitleFormatter = new TmallGoodsShowInfo();
                } else {
                    mTitleFormatter = new TaobaoGoodsShowInfo();
                }
            }
        }
    }

    /**
     * Created on first use from the goods current at that moment. A later bind with a non-null
     * provider replaces it, and one with null lets the next getter rebuild it.
     */
    private void ensureDetailHolder() {
        if (mDetailHolder == null) {
            mDetailHolder = new BaseGoodsStyle(mGoods);
        }
    }

    public boolean hasGoods() {
        return mGoods != null;
    }

    /**
     * Empty or null values yield an empty string instead of a formatted resource, which the span
     * builders treat as the no-content case.
     */
    private String formatStringRes(int resId, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return String.format(ActivityTracker.getApplication().getResources().getString(resId), value);
        }
    }

    /**
     * Zero or negative values yield an empty string.
     */
    private String formatFloatRes(int resId, float value) {
        if (value <= 0) {
            return "";
        } else {
            return String.format(ActivityTracker.getApplication().getResources().getString(resId), value);
        }
    }

    private int getColorRes(int resId) {
        return ActivityTracker.getApplication().getResources().getColor(resId);
    }

    /*****************************商品信息结构化数据********************************/

    public String getTitle() {
        return mGoods.getTitle();
    }

    @Deprecated
    public String getCouponText() {
        return mGoods.hasCoupon() ? formatStringRes(R.string.goods_list_item_coupon, mGoods.getCouponPrice())
                : ActivityTracker.getApplication().getString(R.string.goods_list_item_nocoupon);
    }

    /**
     * The double-coupon value is passed through GoodsInfoFormatUtil.formatCouponStr before
     * formatting. Goods without a coupon get the fixed no-coupon text.
     */
    public String getDoubleCouponText() {
        return mGoods.hasCoupon() ? formatStringRes(R.string.goods_list_item_coupon, GoodsInfoFormatUtil.formatCouponStr(mGoods.getDoubleCoupon()))
                : ActivityTracker.getApplication().getString(R.string.goods_list_item_nocoupon);
    }

    public String getSaleText() {
        int strRes = mGoods.hasCoupon() ? R.string.goods_list_item_sale_coupon : R.string.goods_list_item_sale;
        // Coupon goods use the coupon variant of the sales string. A null or empty purchaseStr is
        // shown as "0".
        return String.format(ActivityTracker.getApplication().getResources().getString(strRes), TextUtils.isEmpty(mGoods.purchaseStr) ? "0" : mGoods.purchaseStr);
    }

    public SpannableString getPriceWindowSpan() {
        SpannableString mSpanString;
        String priceStr = GoodsInfoFormatUtil.formatPriceStr(mGoods.getRebatePrice());
        if (!TextUtils.isEmpty(priceStr)) {
            mSpanString = new SpannableString(priceStr);
            String[] prices = {priceStr};
            // Splits on the first separator found, in this order. "千万" is tested before "万"
            // because it contains it, so for a value with "千万" the first part is only the number.
            // For "12.80", prices[0] is "12", so 0-2 gets the first style and 2-5 the second. With
            // no separator, the whole string gets the first style.
            if (priceStr.contains(".")){
                prices = priceStr.split("\\.");
            }else if (priceStr.contains("千万")){
                prices = priceStr.split("千万");
            }else if (priceStr.contains("万")){
                prices = priceStr.split("万");
            }
            // split can return an empty array when the string holds only separators, and this
            // guard skips styling then.
            if (prices.length > 0) {
                mSpanString.setSpan
                        (new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.real_price_window_display ),
                                0, prices[0].length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                mSpanString.setSpan
                        (new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.real_price_window_display_2 ),
                                prices[0].length(), priceStr.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            mSpanString = new SpannableString("");
        }
        return mSpanString;
    }

    public SpannableString getRebatePriceSpan() {
        String priceStr = formatStringRes(R.string.goods_bill_price,
                String.valueOf(mGoods.getRebatePrice()));

        // The appended space lies past every span end, so it carries no style. The same padding
        // appears in the other price builders.
        SpannableString priceSpannableString = new SpannableString(priceStr + " ");
        if (!TextUtils.isEmpty(priceStr)) {
            // The first character gets style 1, the text from there up to the first '.' gets style
            // 2, and the rest gets style 3. If the text were "¥19.9", the ranges would be 0-1, 1-3
            // and 3-5.
            int prevIdx = 1;
            int postIdx = priceStr.split("\\.")[0].length();
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPriceBill1),
                    0, prevIdx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPriceBill2),
                    prevIdx, postIdx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPriceBill3),
                    postIdx, priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return priceSpannableString;
    }

    public SpannableString getPosterPriceSpan() {
        int textLength;
        // These literal lengths, 5 with a coupon and 6 without, stand for the prefix of the chosen
        // resource. They must stay in step with that resource text or the spans shift.
        if (mGoods.hasCoupon()) {
            textLength = "券后价¥ ".length();
        } else {
            textLength = "折扣价 ¥ ".length();
        }
        String priceStr = formatStringRes(mGoods.hasCoupon() ? R.string.goods_poster_coupon_price
                : R.string.goods_list_item_real_price_no_coupon, String.valueOf(mGoods.getRebatePrice()));

        SpannableString priceSpannableString = new SpannableString(priceStr + " ");
        if (!TextUtils.isEmpty(priceStr)) {
            int top = textLength;
            int prevIdx = top;
            int postIdx = priceStr.split("\\.")[0].length();
            // The single character just before the prefix end gets small style 1, the text up to
            // the first '.' gets style 2, and the rest gets style 3. With a coupon the first
            // ranges are 4-5, then 5 to the dot.
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPricePosterSmall1),
                    top - 1, prevIdx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPricePosterSmall2),
                    prevIdx, postIdx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPricePosterSmall3),
                    postIdx, priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return priceSpannableString;
    }

    public SpannableString getPosterOriginPriceSpan() {
        // Uses reservePrice only when there is no coupon and reservePrice is not below costPrice;
        // otherwise it uses costPrice. E.g. with no coupon, reserve 99 and cost 79 shows 99; with
        // a coupon it shows 79.
        String priceStr = formatStringRes(R.string.goods_poster_origin_price,
                String.valueOf(!mGoods.hasCoupon() && !(mGoods.reservePrice < mGoods.getCostPrice()) ? mGoods.reservePrice : mGoods.getCostPrice()));

        SpannableString priceSpannableString = new SpannableString(priceStr);
        if (!TextUtils.isEmpty(priceStr)) {
            // Strikes everything after the 3-character "原价 " prefix.
            int textLength = "原价 ".length();
            priceSpannableString.setSpan(new StrikethroughSpan(), textLength, priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return priceSpannableString;
    }

    public SpannableString getRebatePriceDisplay() {
        // The coupon flag chooses both the string resource and the prefix length used for the
        // spans.
        return buildPriceSpan(mGoods.getRebatePrice(), mGoods.hasCoupon());
    }

    public int getNoneType() {
        return 0;
    }

    private SpannableString buildPriceSpan(float price, boolean hasCoupon) {
        int textLength;
        if (hasCoupon) {
            textLength = "券后 ¥ ".length();
        } else {
            textLength = "折扣价 ¥ ".length();
        }
        // Prices above 100000 are shown in units of 万: 123456.7 gives wan 12 (truncated) and the
        // text "12" plus "万", while exactly 100000 stays on the plain path. The plain path styles
        // the integer part and the decimal tail separately. The 万 path gives mRealPrice3 only to
        // the final "万" character.
        int wan = price > 100000 ? (int) (price / 10000) : 0;
        int strRes = hasCoupon ? R.string.goods_list_item_real_price : R.string.goods_list_item_real_price_no_coupon;
        String priceStr;
        int pos;
        if (wan != 0) {
            priceStr = formatStringRes(strRes, String.valueOf(wan)) + "万";
            pos = R.style.mRealPrice3;
        } else {
            priceStr = formatStringRes(strRes, String.valueOf(price));
            pos = R.style.mRealPrice2;
        }

        SpannableString priceSpannableString = new SpannableString(priceStr + " ");
        if (!TextUtils.isEmpty(priceStr)) {
            int top = textLength;
            int prevIdx = top;
            int postIdx;
            //例如连身裙价格大于10万的情况
            if (wan != 0) {
                postIdx = priceStr.length() - 1;
            } else {
                postIdx = priceStr.split("\\.")[0].length();
            }
            // One character before the prefix end gets mRealPrice4, and the number from the prefix
            // end up to postIdx gets mRealPrice1.
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPrice4), top - 1, prevIdx,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.mRealPrice1), prevIdx, postIdx,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), pos), postIdx, priceStr.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return priceSpannableString;
    }

    private SpannableString buildStrikeTaobaoPrice(String priceStr) {
        SpannableString priceSpannableString;
        if (TextUtils.isEmpty(priceStr)) {
            priceSpannableString = new SpannableString("");
        } else {
            priceSpannableString = new SpannableString(priceStr);
            if (!TextUtils.isEmpty(priceStr)) {
                // Strikes everything after a 4-character prefix, whatever platform resource
                // produced the text.
                int textLength = "淘宝价 ".length();
                priceSpannableString.setSpan(new StrikethroughSpan(), textLength, priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return priceSpannableString;
    }

    private SpannableString buildCouponSpan(String priceStr) {
        SpannableString priceSpannableString;
        if (TextUtils.isEmpty(priceStr)) {
            priceSpannableString = new SpannableString("");
        } else {
            priceSpannableString = new SpannableString(priceStr);
            // Only the first character gets the coupon style. INCLUSIVE_EXCLUSIVE means text
            // inserted at the very start would also take it.
            int textLength = "¥".length();
            priceSpannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.coupon), 0, textLength,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return priceSpannableString;
    }

    public SpannableString getCouponSpan() {
        return buildCouponSpan(formatStringRes(R.string.goods_list_item_coupon, mGoods.getCouponPrice()));
    }

    public SpannableString getOriginPriceSpan() {
        // The platform resource comes from the formatter chosen in bind. Price choice follows the
        // same reserve-versus-cost rule as getPosterOriginPriceSpan.
        return buildStrikeTaobaoPrice(formatStringRes(mTitleFormatter.getPricePlatformResId(),
                String.valueOf(!mGoods.hasCoupon() && !(mGoods.reservePrice < mGoods.getCostPrice()) ? mGoods.reservePrice : mGoods.getCostPrice())));
    }

    private boolean isRebateControllerOff() {
        // True when the preference is absent or stored as 0.
        return SharedPrefs.getInt("rebate_controller", 0) == 0;
    }

    public SpannableString getTitleSpan() {
        // The title span is built by the formatter chosen in bind, so the result depends on the
        // item platform.
        return mTitleFormatter.getImageSpan(mGoods.getTitle());
    }

    public SpannableString getShopTitleSpan() {
        return mTitleFormatter.getImageSpan(mGoods.shopTitle);
    }
    /*****************************商品详情结构化数据********************************/

    public int getProxyRebateVisible() {
        // Every rebate getter below calls ensureDetailHolder first, so they work even when bind
        // got no provider.
        ensureDetailHolder();
        return mDetailHolder.getProxyRebateVisible();
    }

    public int getProxyRebateBackground() {
        ensureDetailHolder();
        return mDetailHolder.getProxyRebateBackground();
    }
    public int getProxyRebateTextColor() {
        ensureDetailHolder();
        return mDetailHolder.getProxyRebateTextColor();
    }

    public String getProxyRebateText(){
        ensureDetailHolder();
        return mDetailHolder.getProxyRebateText();
    }

    public int getVipRebateVisible() {
        ensureDetailHolder();
        return mDetailHolder.getVipRebateVisible();
    }

    public int getVipRebateBackground() {
        ensureDetailHolder();
        return mDetailHolder.getVipRebateBackground();
    }

    public int getVipRebateTextColor() {
        ensureDetailHolder();
        return mDetailHolder.getVipRebateTextColor();
    }


    /********************商店名称****************************/
    public String getVipRebateText() {
        ensureDetailHolder();
        return mDetailHolder.getVipRebateText();
    }

    public SpannableString getCouponPriceSpan() {
        SpannableString couponPriceSpanSpan;
        // Unlike the other getters, this one tolerates unbound goods and returns an empty span.
        if(mGoods == null) {
            couponPriceSpanSpan = new SpannableString("");
        } else {
            String couponPrice = mGoods.getCouponPrice();
            if(TextUtils.isEmpty(couponPrice)) {
                couponPriceSpanSpan = new SpannableString("");
            } else {
                String couponPriceStr = formatStringRes(R.string.voucher_money_new, couponPrice);
                if(TextUtils.isEmpty(couponPriceStr)) {
                    couponPriceSpanSpan = new SpannableString("");
                } else {
                    // The first couponPrice.length() characters get the number style and the rest
                    // the label style. This lines up only when the formatted text begins with the
                    // amount: for amount "5", index 0 is styled as the number and index 1 onward
                    // as the label.
                    int couponPriceNumLength = couponPrice.length();
                    couponPriceSpanSpan = new SpannableString(couponPriceStr);
                    couponPriceSpanSpan.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(),R.style.tkl_coupon_price_num), 0, couponPriceNumLength,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    couponPriceSpanSpan.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(),R.style.tkl_coupon_price), couponPriceNumLength, couponPriceStr.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return couponPriceSpanSpan;
    }
}
