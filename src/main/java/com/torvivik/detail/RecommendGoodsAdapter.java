/*
 * Binds a list of recommended Goods to item_recommend_goods rows through RecommendGoodsViewHolder,
 * with one click listener shared by every row.
 */
package com.torvivik.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivik.R;
import com.torvivik.bean.Goods;
import com.torvivik.os.ActivityTracker;

import java.util.List;

public class RecommendGoodsAdapter extends RecyclerView.Adapter<RecommendGoodsViewHolder> {

    private List<Goods> goods;
    private ItemClickListener clickListener;

    /**
     * The constructor does not notify observers; replacing the list later goes through setGoods,
     * which refreshes every row.
     */
    public RecommendGoodsAdapter(List<Goods> goods) {
        this.goods = goods;
    }

    public void setGoods(final List<Goods> goods) {
        this.goods = goods;
        this.notifyDataSetChanged();
    }

    void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public RecommendGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the application context when no parent is given.
        Context context = parent == null ? ActivityTracker.getApplication() : parent.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_recommend_goods, parent, false);
        // The listener is attached only when a row is created, so set it before the list is shown.
        v.setOnClickListener(clickListener);
        return new RecommendGoodsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecommendGoodsViewHolder holder, int position) {
        if (null != holder) {
            Goods g = goods.get(position);
            holder.bind(g, position);
        }
    }

    @Override
    public int getItemCount() {
        return goods == null ? 0 : goods.size();
    }
}
