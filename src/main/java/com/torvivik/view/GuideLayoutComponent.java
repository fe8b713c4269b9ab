/*
 * Supplies a guide overlay view inflated from a layout resource, with one optional click listener
 * wired to a chosen set of child views. Builder-style setters return this and fill four int
 * position fields. The constructor rejects invalid layout ids. getView inflates the layout again
 * on every call, so each call returns a new view tree.
 */
package com.torvivik.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 一个引导组件的布局实现
 */
public class GuideLayoutComponent implements com.blog.www.guideview.Component {

    private int layoutId = 0;
    private int[] clickViewIds;
    private int xOffset = 4;
    private int yOffset = 16;
    private int fitPosition = 0;
    private int anchor = 0;

    private View.OnClickListener clickListener;

    /**
     * @param layoutId 用于展示的布局资源id
     */
    public GuideLayoutComponent(int layoutId) {
        // Resource ids are positive, so any value below 1, such as 0 or -1, throws here.
        if (layoutId < 1) {
            throw new IllegalArgumentException("layout id is not valid");
        }
        this.layoutId = layoutId;
    }

    /**
     * 填充引导布局，并给指定的视图设置点击事件
     *
     * @param inflater 布局填充器
     * @return 根节点视图
     */
    @Override
    public View getView(LayoutInflater inflater) {
        if (inflater == null || layoutId == 0)
            return null;

        // Inflating with a null root gives a detached tree that the caller attaches itself;
        // listeners set below apply only to this returned tree.
        View view = inflater.inflate(layoutId, null);
        if (view == null || clickViewIds == null || clickViewIds.length == 0 || clickListener == null)
            return view;

        View tempView;
        // Ids with no match in the inflated tree are skipped silently. Every matched view gets the
        // same listener instance, so the listener must tell them apart by the clicked view.
        for (int id : clickViewIds) {
            tempView = view.findViewById(id);
            if (tempView != null)
                tempView.setOnClickListener(clickListener);
        }

        return view;
    }

    /**
     * 给布局中的某些视图添加点击事件
     * 当参数不合法时这个方法不会生效
     *
     * @param ids      需要添加点击事件的视图id
     * @param listener 点击事件的监听回调
     * @return this
     */
    public GuideLayoutComponent setClickViewIds(int[] ids, View.OnClickListener listener) {
        // Invalid input keeps whatever ids and listener were stored earlier instead of clearing
        // them.
        if (ids == null || ids.length == 0 || listener == null)
            return this;

        // The array reference is stored as given, so later edits to it by the caller change which
        // views getView wires.
        clickViewIds = ids;
        clickListener = listener;
        return this;
    }

    /**
     * @param xOffset 不大于0时使用默认值4
     * @return this
     */
    public GuideLayoutComponent setXOffset(int xOffset) {
        // setXOffset(0) and setXOffset(-3) both store 4; only positive values are kept.
        this.xOffset = xOffset > 0 ? xOffset : 4;
        return this;
    }

    /**
     * @param yOffset 不大于0时使用默认值16
     * @return this
     */
    public GuideLayoutComponent setYOffset(int yOffset) {
        this.yOffset = yOffset > 0 ? yOffset : 16;
        return this;
    }

    public GuideLayoutComponent setFitPosition(int position) {
        fitPosition = position;
        return this;
    }

    public GuideLayoutComponent setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    @Override
    public int getAnchor() {
        return xOffset;
    }

    @Override
    public int getFitPosition() {
        return yOffset;
    }

    @Override
    public int getXOffset() {
        return fitPosition;
    }

    @Override
    public int getYOffset() {
        return anchor;
    }
}
