/*
 * Shows a dialog whose content is any layout resource, with one shared click listener attached to
 * chosen child views. Callers get an instance from create, then chain setLayoutId and
 * setClickListeners before showing it. onCreate reads those fields, so they must be set before the
 * dialog is first created. The width is 280 dp converted to pixels, and the height wraps the
 * content.
 */
package com.torvivik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivik.R;
import com.torvivik.util.DisplayUtils;

public class ClickableLayoutDialog extends ActivityDialog {

    private int layoutId;
    private View.OnClickListener clickListener;
    private int[] clickIds;

    /**
     * Private entry point used by create, which fixes the theme to the normal popup style.
     */
    private ClickableLayoutDialog(Context context) {
        this(context, R.style.PopupDialogNormal);
        this.context = context;
    }

    private ClickableLayoutDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected ViewGroup.LayoutParams createDialogLayoutParams() {
        int width = DisplayUtils.dipToPx(getContext(), 280);
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ClickableLayoutDialog create(Context context) {
        return new ClickableLayoutDialog(context);
    }

    public ClickableLayoutDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Stores the varargs array as given, and a later call replaces both the listener and the ids.
     * With no ids the array is empty, and onCreate treats that as nothing to bind.
     */
    public ClickableLayoutDialog setClickListeners(View.OnClickListener listener, int... clickIds) {
        this.clickListener = listener;
        this.clickIds = clickIds;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's own layout params are ignored and the size comes
        // from createDialogLayoutParams.
        View contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(contentView, createDialogLayoutParams());
        // Ids not found in the inflated layout are skipped silently. The same listener gets clicks
        // from every bound view, so it has to tell them apart by view id.
        if (clickIds != null && clickIds.length > 0) {
            for (int id : clickIds) {
                View view = findViewById(id);
                if (view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
        }
    }
}
