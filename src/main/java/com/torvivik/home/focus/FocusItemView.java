/*
 * Shows one focus entry as an icon and a colored title, and makes it clickable. The icon and title
 * children are looked up once after inflation, so bind must run after that. bind takes the icon
 * from one of three sources: a bundled drawable chosen by index, an animated remote image, or an
 * error drawable when the URL is empty. The click handler logs a statistic event and then hands
 * the click to the item.
 */
package com.torvivik.home.focus;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.FocusItemInfo;
import com.torvivik.image.ImageLoader;
import com.torvivik.statistic.WlbStatisticHelper;

public class FocusItemView extends LinearLayout {

    /**
     * Bundled icons addressed by the item's local icon index, valid from 0 to 4.
     */
    private int[] localIconIds = {
            R.drawable.default_focus_list,
            R.drawable.default_focus_mail,
            R.drawable.default_focus_friend,
            R.drawable.default_focus_income,
            R.drawable.default_focus_baicaijia
    };

    private SimpleDraweeView iconView;

    private TextView titleView;

    public FocusItemView(Context context) {
        this(context, null);
    }

    public FocusItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusItemView(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must provide these ids, because bind writes straight into both
        // fields.
        iconView = (SimpleDraweeView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
    }

    public void bind(final FocusItemInfo info) {
        if (info != null) {
            if (info.getUseLocalRes()) {
                int index = info.getLocIconId();
                // An index outside 0..4 leaves the icon untouched; for example, index 5 displays
                // nothing new.
                if (index >= 0 && index < localIconIds.length) {
                    ImageLoader.displayResource(iconView, localIconIds[info.getLocIconId()]);
                }
            } else {
                String url = info.getPicUrl();
                if (TextUtils.isEmpty(url)) {
                    ImageLoader.displayResource(iconView, R.drawable.default_focus_error);
                } else {
                    ImageLoader.displayAnimated(iconView, url);
                }
            }
            titleView.setText(info.getTitle());
            // A missing or malformed color string makes parseColor throw, and the exception is
            // swallowed, so the title keeps its current color.
            try {
                titleView.setTextColor(Color.parseColor(info.getColor()));
            } catch (Exception e) {
            }

            setOnClickListener(view -> {
                if (info != null) {
                    // The event name is the fixed prefix plus the item's statistics value, and it
                    // is sent before the item handles the click.
                    WlbStatisticHelper.onEvent("jiaodian_C_" + info.getStatistics());
                    info.dealClick();
                }
            });
        }
    }
}
