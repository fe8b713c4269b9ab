/*
 * requestItem registers the item id as a tag in BuyCartManager before sending, tags the request
 * with the same id, and removes it again in onCallback. The screen hears onDataEmpty when that
 * removal empties the list. A success stores the goods and reports onCouponUpdated, and a failure
 * shows a toast.
 */
package com.torvivik.buycart.presenter;

import com.lzy.okgo.request.base.Request;
import com.torvivik.R;
import com.torvivik.api.ServerApi;
import com.torvivik.bean.GoodsDetail;
import com.torvivik.buycart.callback.BuyCartView;
import com.torvivik.buycart.manager.BuyCartManager;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.sdknet.CommonResponse;

/**
 * Looks up the items of the buy cart one by one (/goods/item), hands the goods with a coupon or rebate
 * to BuyCartManager and tells the screen how far it got. Each look-up is tagged with its item id,
 * which BuyCartManager keeps until the answer comes.
 */
public class CartDataPresenter {
    /**
     * Null before attachView and after detach; every callback checks it, so answers that arrive
     * later are dropped silently.
     */
    private BuyCartView view;

    public void attachView(BuyCartView view) {
        this.view = view;
    }

    public void requestItem(final String itemId, int source) {
        final BuyCartManager manager = BuyCartManager.getInstance();
        // Added before the request starts, so even a fast answer finds its tag to remove.
        manager.getCartTags().add(itemId);
        ServerApi.getGoodsItem(itemId, source, new BaseJsonCallback<CommonResponse<GoodsDetail>>() {
            @Override
            public void setRequest(Request request) {
                // Tagging with the item id lets the screen cancel requests by the ids in
                // getCartTags.
                request.tag(itemId);
            }

            @Override
            public void onSuccessResult(CommonResponse<GoodsDetail> response) {
                // Only a 200 code with data counts. addFoundGoods may still filter the goods out,
                // but the screen is told to refresh its coupons either way.
                if (response != null && response.getCode() == 200 && response.getData() != null) {
                    manager.addFoundGoods(itemId, response.getData().item);
                    if (view != null) {
                        view.onCouponUpdated();
                    }
                }
            }

            @Override
            public void onErrorResponse(int code, String msg) {
                if (view != null) {
                    view.showToast(R.string.network_request_failed);
                }
            }

            @Override
            public void onCallback() {
                // The last answer of the cart ends the look-up.
                if (manager.getCartTags().remove(itemId) && manager.getCartTags().isEmpty() && view != null) {
                    // remove returns false when the tag was already gone, for example after the
                    // screen emptied the list, and then onDataEmpty never fires. With tags [a, b],
                    // the answer for a leaves [b], and only the answer for b fires it.
                    view.onDataEmpty();
                }
            }
        });
    }

    public void detach() {
        view = null;
    }
}
