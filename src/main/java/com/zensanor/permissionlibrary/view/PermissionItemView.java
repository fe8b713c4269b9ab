/*
 * Composite row view that shows one permission: it inflates its layout into itself and offers
 * setters that push the icon, title, summary and corner image straight into its child views.
 * setStrokeColor and setCornerVisibility each update two children together, so the frame and round
 * label share one colour and the corner image and label are shown or hidden together.
 */
package com.zensanor.permissionlibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensanor.commonlib.util.ViewUtils;
import com.zensanor.permissionlibrary.R;

public class PermissionItemView extends RelativeLayout {

    private RelativeLayout rootLayout;
    private LabelTextView roundText;
    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView cornerView;

    public PermissionItemView(Context context) {
        this(context, null);
    }

    public PermissionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated layout directly, so the lookups below
        // find views inside this RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.pms_permission_item, this);
        rootLayout = view.findViewById(R.id.pms_item_root);
        roundText = view.findViewById(R.id.pms_item_round_text);
        iconView = view.findViewById(R.id.pms_iv_item_icon);
        titleView = view.findViewById(R.id.pms_tv_item_name);
        summaryView = view.findViewById(R.id.pms_tv_item_summary);
        cornerView = view.findViewById(R.id.pms_iv_item_corner);
    }

    public void setStrokeColor(@ColorInt int color){
        // Each call builds a new white drawable, which replaces any earlier background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The stroke is 1 dp converted to pixels for the screen density, while the corner radius
        // below is a raw 4 pixels with no conversion.
        drawable.setStroke(ViewUtils.dp2px(getContext(), 1), color);
        drawable.setCornerRadius(4);
        rootLayout.setBackgroundDrawable(drawable);
        roundText.setBackGroundColor(color);
    }

    public void setIcon(Drawable drawable){
        iconView.setImageDrawable(drawable);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setSummary(String summary){
        summaryView.setText(summary);
    }

    public void setCorner(Drawable drawable){
        cornerView.setImageDrawable(drawable);
    }

    public void setCorner(@DrawableRes int drawableRes){
        cornerView.setImageResource(drawableRes);
    }

    public void setCornerVisibility(int visibility){
        cornerView.setVisibility(visibility);
        roundText.setVisibility(visibility);
    }
}
