/*
 * Shows a list of Goods in a RecyclerView, one goods_list_item row per entry, and asks a
 * SearchPageState for the next page as binding nears the end of the list. setGoods replaces the
 * adapter's own copy of the list. The RecyclerView callbacks route through the public
 * inflateHolder, bindGoods and recycleHolder, so HeaderFooterAdapter can drive the same logic with
 * shifted positions. Each bind runs the item through one shared GoodsPriceSpans, then copies its
 * title, tags, prices and sales text into the holder's views and attaches a click handler that
 * reports the list index.
 */
package com.torvivik.view.goodslist;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.Goods;
import com.torvivik.detail.style.ListGoodsStyle;
import com.torvivik.image.ImageLoader;
import com.torvivik.os.ActivityTracker;
import com.torvivik.search.SearchPageState;
import com.torvivik.util.GoodsPriceSpans;
import com.torvivik.view.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsViewHolder> {
    /**
     * Set only when a usable Activity is supplied; it stays null when the application context is
     * used instead.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setGoods copies entries into it, so later changes to the caller's list
     * do not appear until setGoods is called again.
     */
    private List<Goods> goodsList = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Optional; while it is null, bindGoods never requests more data.
     */
    private SearchPageState loader;
    /**
     * One formatter reused for every bound item; both constructors create it through initBinder.
     */
    private GoodsPriceSpans binder;
    /**
     * Distance from the end that triggers a page request. With 20 items, binding position 17 calls
     * reset2.
     */
    private static final int PRELOAD_OFFSET = 3;



    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(GoodsViewHolder holder) {
        recycleHolder(holder);
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        bindGoods(holder, position);
    }

    public GoodsListAdapter(Activity activity) {
        if (activity == null) {
            // A null Activity falls back to the application context, so the inflater is always
            // set.
            inflater = LayoutInflater.from(ActivityTracker.getApplication());
        } else {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }
        initBinder();
    }

         public GoodsListAdapter(Fragment fragment) {
                 // Uses the fragment's Activity only when the fragment is attached to one;
                 // otherwise it uses the application context, as the Activity constructor does.
                 if (fragment != null && fragment.getActivity() != null) {
                         this.activity = fragment.getActivity();
                         inflater = LayoutInflater.from(activity);
                     } else {
                         inflater = LayoutInflater.from(ActivityTracker.getApplication());
                     }
                 initBinder();
             }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLoader(SearchPageState loader) {
        this.loader = loader;
    }

    public void setGoods(List<Goods> goodsList) {
        // null is treated as an empty list; HeaderFooterAdapter.release relies on this to empty
        // the adapter.
        if (goodsList == null) {
            this.goodsList.clear();
            this.notifyDataSetChanged();
        } else {
            this.goodsList.clear();
            this.goodsList.addAll(goodsList);
            this.notifyDataSetChanged();
        }
    }

    private void initBinder() {
        binder = new GoodsPriceSpans();
    }

    public GoodsViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to parent, because RecyclerView attaches the row itself;
        // viewType is ignored, so every goods row gets the same layout.
        return new GoodsViewHolder(inflater.inflate(R.layout.goods_list_item, parent, false));
    }

    public void bindGoods(GoodsViewHolder holder, final int position) {
        // Positions past the end of the list are ignored, and the holder keeps whatever it showed
        // before.
        if (holder == null || goodsList.size() <= position) {
            return;
        }

                // Preload: request more data if near the end.
        if (loader != null
                && (position == this.getItemCount() - PRELOAD_OFFSET
                        || (this.getItemCount() < PRELOAD_OFFSET && position == 0))) {
            // The second condition covers lists shorter than three items, where count minus three
            // is negative: with two items, binding position 0 triggers the request. hasMore and
            // isLoading stop reset2 when no page is left or one is already in flight, so rebinding
            // the trigger row does not start duplicate requests.
            if (loader.hasMore() && !loader.isLoading()) {
                loader.reset2();
            }
        }

        final Goods goods = goodsList.get(position);
        // The preload check above runs before this null check, so a null entry near the end still
        // triggers a page request, while its row is left unbound.
        if (goods == null || binder == null) {
            return;
        }

                // The same binder instance serves every item, so its getters are read right after
                // bind for this goods, before any other item is bound.
                binder.bind(goods, new ListGoodsStyle(goods));
                // When the binder reports no goods, the holder is left as it was, including any
                // click listener set for an earlier item.
                if (binder.hasGoods()) {
        
                        // Icon
                        ImageLoader.displayThumbnail(holder.icon, goods.getSmallPicUrl());
                        // Title
                        holder.title.setText(binder.getTitleSpan());
                        // Proxy rebate tag
                        holder.proxyRebate.setVisibility(binder.getVipRebateVisible());
                        holder.proxyRebate.setBackgroundResource(binder.getVipRebateBackground());
                        holder.proxyRebate.setTextColor(binder.getVipRebateTextColor());
                        holder.proxyRebate.setText(binder.getVipRebateText());
                        // Vip rebate tag
                        holder.vipRebate.setVisibility(binder.getProxyRebateVisible());
                        holder.vipRebate.setBackgroundResource(binder.getProxyRebateBackground());
                        holder.vipRebate.setTextColor(binder.getProxyRebateTextColor());
                        holder.vipRebate.setText(binder.getProxyRebateText());
                        // Real price
                        holder.realPrice.setText(binder.getRebatePriceDisplay());
                        // Coupon tag
                        holder.coupon.setVisibility(binder.getNoneType());
                        holder.coupon.setText(binder.getCouponText());
                        // Price
                        holder.price.setText(binder.getOriginPriceSpan());
                        // Sales
                        holder.salesNum.setText(binder.getSaleText());
                        // Click
                        holder.itemView.setOnClickListener(v -> {
                                // position is the index into goodsList captured at bind time, not
                                // the adapter position; under HeaderFooterAdapter it already
                                // excludes the header count.
                                if (itemClickListener != null) {
                                        itemClickListener.onItemClick(position);
                                    }
                            });
                    }
            }

    public void recycleHolder(GoodsViewHolder holder) {
        // Only passes the holder on to the base RecyclerView.Adapter implementation.
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat the
     * findViewById calls.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private TextView title;
        private TextView vipRebate;
        private TextView proxyRebate;
        private TextView realPrice;
        private TextView coupon;
        private TextView price;
        private TextView salesNum;

        private GoodsViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            vipRebate = (TextView) itemView.findViewById(R.id.vip_rebate);
            proxyRebate = (TextView) itemView.findViewById(R.id.proxy_rebate);
            realPrice = (TextView) itemView.findViewById(R.id.real_price);
            coupon = (TextView) itemView.findViewById(R.id.coupon);
            price = (TextView) itemView.findViewById(R.id.price);
            salesNum = (TextView) itemView.findViewById(R.id.sales_num);
        }
    }
}
