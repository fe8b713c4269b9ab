/*
 * Supplies one guide-overlay element for the guideview library's Component interface: a vertical
 * LinearLayout holding a single image. It also keeps four stored integers that the positioning
 * getters return. The constructor rejects resource ids below 1 and otherwise keeps the given
 * values.
 */
package com.torvivik.home.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class GuideComponent implements com.blog.www.guideview.Component {

    private int imageResId = 0;
    private int offsetX = 4;
    private int offsetY = 16;
    private int marginLeft = 0;
    private int marginTop = 0;

    public GuideComponent(int imgResId, int offsetX, int offsetY, int marginLeft, int marginTop) {
        if (imgResId < 1) {
            throw new IllegalArgumentException("res id is not valid");
        }
        this.imageResId = imgResId;
        this.offsetX = offsetX > 0 ? offsetX : 4;
        this.offsetX = offsetX;
        this.offsetY = offsetY > 0 ? offsetY : 16;
        this.offsetY = offsetY;
        this.marginLeft = marginLeft > 0 ? marginLeft : 0;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop > 0 ? marginTop : 0;
        this.marginTop = marginTop;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // A null inflater yields null instead of a view.
        if (inflater == null) {
            return null;
        } else {
            // 包一层布局承载引导图片
            LinearLayout parent = new LinearLayout(inflater.getContext());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setLayoutParams(linearLayoutParams);
            ImageView img = new ImageView(inflater.getContext());
            // The image is not clickable, so taps on it are not consumed by the image itself.
            img.setImageResource(imageResId);
            img.setClickable(false);
            parent.removeAllViews();
            parent.addView(img);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "引导层被点击了", Toast.LENGTH_SHORT).show();
                }
            });
            parent.setClickable(false);
            return parent;
        }
    }

    /**
     * Each getter returns one constructor argument unchanged: getAnchor gives offsetX,
     * getFitPosition gives offsetY, getXOffset gives marginLeft and getYOffset gives marginTop.
     */
    @Override
    public int getAnchor() {
        return offsetX;
    }

    @Override
    public int getFitPosition() {
        return offsetY;
    }

    @Override
    public int getXOffset() {
        return marginLeft;
    }

    @Override
    public int getYOffset() {
        return marginTop;
    }
}
