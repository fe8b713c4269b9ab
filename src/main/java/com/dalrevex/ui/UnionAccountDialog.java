/*
 * Dialog that lists up to three accounts usable for union login, lets the user pick one, and
 * launches authorization in the chosen account's app. Appearance can be set through the public
 * fields or updateDialogUI before the dialog is first shown; onCreate looks up the views and
 * initView applies those values. The setter methods touch views directly, so they need onCreate to
 * have run. Each show() reloads the accounts and sets up rows, click handlers, the default
 * selection and the window width, and dismisses the dialog if no account is available. The chosen
 * row's index is kept in selectIndex, and the check icons and selected states mirror it.
 */
package com.dalrevex.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrevex.R;
import com.dalrevex.callback.IUnionCallback;
import com.dalrevex.model.UnionAccountModel;
import com.dalrevex.sdk.UnionAccountSDK;
import com.torvivik.util.NetworkUtils2;
import com.zendevan.library1.util.PackageUtils;

import java.util.List;

public class UnionAccountDialog extends Dialog {

    private TextView mTvTitle, mTVSubTitle;
    private ImageView mIVClose;
    private RelativeLayout mLayoutAccount1, mLayoutAccount2, mLayoutAccount3;
    private ImageView mImgIcon1, mImgIcon2, mImgIcon3;
    private TextView mTvAccount1, mTvAccount2, mTvAccount3;
    private ImageView mImgCheck1, mImgCheck2, mImgCheck3;
    private Button mBtnLogin;
    /**
     * Index of the chosen row, 0 to 2; login uses it only when it lies within the current list.
     */
    private int selectIndex = 0;
    private IUnionCallback unionCallback;
    private UnionDialogUICallback uiCallback;

    public String title = null;
    public String subTitle = null;
    public String loginTxt = null;
    /**
     * -1 marks a color as unset and initView skips it. Opaque white, 0xFFFFFFFF, equals -1, so it
     * counts as unset here.
     */
    public int titleColor = -1;
    public int subTitleColor = -1;
    public int loginTxtColor = -1;
    public int loginNormalColor = -1;
    public int loginPressedColor = -1;
    /**
     * -1 marks a resource as unset.
     */
    public int loginBgResId = -1;
    public int selectionIconRes = -1;
    public int selectionBgRes = -1;
    /**
     * Set to true on every show and never reset in this class.
     */
    public boolean hasShow = false;

    public interface UnionDialogUICallback {
        void onCancelClick();

        void onLoginClick();
    }

    public UnionAccountDialog(@NonNull Context context, IUnionCallback iUnionCallback) {
        super(context, R.style.account_dialog);
        this.unionCallback = iUnionCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate the first time show is called, so the views are null until then.
        setContentView(R.layout.union_dialog_account);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTVSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        mIVClose = (ImageView) findViewById(R.id.iv_close);
        mLayoutAccount1 = (RelativeLayout) findViewById(R.id.layout_account1);
        mImgIcon1 = (ImageView) findViewById(R.id.img_icon1);
        mTvAccount1 = (TextView) findViewById(R.id.tv_account1);
        mImgCheck1 = (ImageView) findViewById(R.id.img_checked1);
        mLayoutAccount2 = (RelativeLayout) findViewById(R.id.layout_account2);
        mImgIcon2 = (ImageView) findViewById(R.id.img_icon2);
        mTvAccount2 = (TextView) findViewById(R.id.tv_account2);
        mImgCheck2 = (ImageView) findViewById(R.id.img_checked2);
        mLayoutAccount3 = (RelativeLayout) findViewById(R.id.layout_account3);
        mImgIcon3 = (ImageView) findViewById(R.id.img_icon3);
        mTvAccount3 = (TextView) findViewById(R.id.tv_account3);
        mImgCheck3 = (ImageView) findViewById(R.id.img_checked3);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        // Applies the appearance values stored before creation.
        initView();
    }

    private void initView() {

        if (title != null) {
            // Text is trimmed first; a title that is empty after trimming leaves the layout's own
            // text in place.
            setTitleText(title.trim());
        }

        if (subTitle != null) {
            setSubTitleText(subTitle.trim());
        }

        if (loginTxt != null) {
            setLoginText(loginTxt.trim());
        }

        if (titleColor != -1) {
            setTitleTextColor(titleColor);
        }

        if (subTitleColor != -1) {
            setSubTitleTextColor(subTitleColor);
        }

        if (loginTxtColor != -1) {
            setLoginTextColor(loginTxtColor);
        }

        // Both colors are needed; a single one is ignored.
        if (loginNormalColor != -1 && loginPressedColor != -1) {
            setLoginBgColor(loginNormalColor, loginPressedColor);
        }

        if (selectionIconRes != -1) {
            setSelectedIcon(selectionIconRes);
        }

        // Runs after the color step, so when both are given the background resource replaces the
        // pressed/normal colors.
        if (loginBgResId != -1) {
            setLoginBg(loginBgResId);
        }

        if (selectionBgRes != -1) {
            setAccountBg(selectionBgRes);
        }
    }

    private void refreshDataAndUI() {
        // Read again on every show; the list is null when union login is disabled, and in that
        // case the dialog dismisses itself.
        final List<UnionAccountModel> accountModels = UnionAccountSDK.getInstance().getFilterAccountList();
        if (accountModels == null || accountModels.size() <= 0) {
            this.dismiss();
            return;
        }
        // Only the row matching the count is shown here; the loop below then shows each row in
        // use, so with two accounts rows 1 and 2 end up visible. Accounts past the third are never
        // displayed.
        if (accountModels.size() == 1) {
            mLayoutAccount1.setVisibility(View.VISIBLE);
        } else if (accountModels.size() == 2) {
            mLayoutAccount2.setVisibility(View.VISIBLE);
        } else if (accountModels.size() >= 3) {
            mLayoutAccount3.setVisibility(View.VISIBLE);
        }

        // Listeners go on all three rows even when a row is hidden.
        mLayoutAccount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(0);
            }
        });

        mLayoutAccount2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(1);
            }
        });

        mLayoutAccount3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(2);
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only onError is sent and the method returns before dismiss, so the
                // dialog stays open.
                if (!NetworkUtils2.isNetworkConnected(getContext())) {
                    if (unionCallback != null) {
                        unionCallback.onError();
                    }
                    return;
                }
                // Skips the launch if selectIndex points past the end of the list.
                if (accountModels != null && selectIndex <= accountModels.size() - 1) {
                    UnionAccountModel accountModel = accountModels.get(selectIndex);
                    String packageName = accountModel.getPackageName();
                    // This replaces every listener registered with the SDK by unionCallback, and
                    // does nothing if union login has been switched off since the list was loaded.
                    UnionAccountSDK.getInstance().startAuthorizationActivity(getContext(), packageName, unionCallback);
                }
                if (uiCallback != null) {
                    uiCallback.onLoginClick();
                }
                // The dialog is dismissed after the UI callback, whether or not a launch happened.
                UnionAccountDialog.this.dismiss();
            }
        });

        mIVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses first, then notifies the UI callback.
                UnionAccountDialog.this.dismiss();
                if (uiCallback != null) {
                    uiCallback.onCancelClick();
                }
            }
        });

        if (accountModels != null) {
            for (int i = 0; i < accountModels.size(); i++) {
                UnionAccountModel accountModel = accountModels.get(i);
                if (i == 0) {
                    mLayoutAccount1.setVisibility(View.VISIBLE);
                    showAccountView(accountModel, mImgIcon1, mTvAccount1);
                } else if (i == 1) {
                    mLayoutAccount2.setVisibility(View.VISIBLE);
                    showAccountView(accountModel, mImgIcon2, mTvAccount2);
                } else if (i == 2) {
                    mLayoutAccount3.setVisibility(View.VISIBLE);
                    showAccountView(accountModel, mImgIcon3, mTvAccount3);
                }
            }

            //默认选中所有账号的第一个
            if (accountModels.size() > 0) {
                selectAccount(0);
            }
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width comes from a dimension resource and the height wraps the content.
            lp.width = (int) getContext().getResources().getDimensionPixelSize(R.dimen.union_login_dialog_width);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Shows the check only on the chosen row and sets the rows' selected states for selector
     * backgrounds. An index outside 0 to 2 updates selectIndex but changes no view.
     */
    private void selectAccount(int index) {
        selectIndex = index;
        if (selectIndex == 0) {
            mImgCheck1.setVisibility(View.VISIBLE);
            mLayoutAccount1.setSelected(true);
            mImgCheck2.setVisibility(View.GONE);
            mLayoutAccount2.setSelected(false);
            mImgCheck3.setVisibility(View.GONE);
            mLayoutAccount3.setSelected(false);
        } else if (selectIndex == 1) {
            mImgCheck1.setVisibility(View.GONE);
            mLayoutAccount1.setSelected(false);
            mImgCheck2.setVisibility(View.VISIBLE);
            mLayoutAccount2.setSelected(true);
            mImgCheck3.setVisibility(View.GONE);
            mLayoutAccount3.setSelected(false);
        } else if (selectIndex == 2) {
            mImgCheck1.setVisibility(View.GONE);
            mLayoutAccount1.setSelected(false);
            mImgCheck2.setVisibility(View.GONE);
            mLayoutAccount2.setSelected(false);
            mImgCheck3.setVisibility(View.VISIBLE);
            mLayoutAccount3.setSelected(true);
        }
    }

    private void showAccountView(UnionAccountModel accountModel, ImageView mImgIcon, TextView mTvAccount) {
        String packageName = accountModel.getPackageName();
        // The icon is left as it was when the package name is empty. The installed app's icon is
        // used when found; otherwise a bundled drawable is chosen by mid.
        if (!TextUtils.isEmpty(packageName)) {
            Drawable appDrawable = PackageUtils.getAppIcon(getContext(), packageName);
            if (appDrawable != null) {
                mImgIcon.setImageDrawable(appDrawable);
            } else {
                //图标默认设置
                int defaultAppIcon = getDefaultAppIcon(accountModel.getMid());
                Drawable drawable = getContext().getResources().getDrawable(defaultAppIcon);
                mImgIcon.setImageDrawable(drawable);
            }
        }
        String phoneNum = accountModel.getPhoneNum();
        // An empty phone number leaves the row's text unchanged.
        if (!TextUtils.isEmpty(phoneNum)) {
            mTvAccount.setText(phoneNum);
        }

    }

    /**
     * Maps five known mid codes to bundled drawables; any other code gets the default drawable.
     */
    private int getDefaultAppIcon(String mid) {
        int resId;
        switch (mid) {
            case "andsjzs": {
                resId = R.drawable.union_login_app_market_belongto_2345;
                break;
            }
            case "andbs": {
                resId = R.drawable.union_login_app_browser_belongto_2345;
                break;
            }
            case "andwnl": {
                resId = R.drawable.union_login_app_calendar_belongto_2345;
                break;
            }
            case "andtqw": {
                resId = R.drawable.union_login_app_weather_belongto_2345;
                break;
            }
            case "andgsq":
                resId = R.drawable.union_login_app_torvivik_belongto_2345;
                break;
            default:
                resId = R.drawable.union_login_app_default_belongto_2345;
                break;
        }
        return resId;
    }


    public void setUnionUICallback(UnionDialogUICallback callback) {
        this.uiCallback = callback;
    }


    public void setAccountBg(int res) {
        mLayoutAccount1.setBackgroundResource(res);
        mLayoutAccount2.setBackgroundResource(res);
        mLayoutAccount3.setBackgroundResource(res);
    }

    public void setLoginBg(int res) {
        mBtnLogin.setBackgroundResource(res);
    }

    public void setLoginBgColor(int normal, int select) {

        // The pressed state gets the select color and every other state gets normal. The pressed
        // entry is added first because StateListDrawable uses the first matching entry.
        StateListDrawable stateListDrawable = new StateListDrawable();

        {
            final int state = android.R.attr.state_pressed;
            GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.shape_union_login_pressed_belongto_uc2345);
            drawable.setColor(select);
            stateListDrawable.addState(new int[]{state}, drawable);
        }
        {
            final int state = -android.R.attr.state_pressed;
            GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.shape_union_login_normal_belongto_uc2345);
            drawable.setColor(normal);
            stateListDrawable.addState(new int[]{state}, drawable);
        }

        mBtnLogin.setBackgroundDrawable(stateListDrawable);

    }

    public void setLoginTextColor(int color) {
        mBtnLogin.setTextColor(color);
    }

    public void setLoginText(String text) {
        mBtnLogin.setText(text);
    }

    public void setSubTitleText(String text) {
        // An empty text hides the subtitle and a non-empty one shows it.
        if (TextUtils.isEmpty(text)) {
            mTVSubTitle.setVisibility(View.GONE);
        } else {
            mTVSubTitle.setVisibility(View.VISIBLE);
        }
        mTVSubTitle.setText(text);
    }

    public void setSubTitleTextColor(int color) {
        mTVSubTitle.setTextColor(color);
    }

    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTvTitle.setText(text);
        }
    }

    public void setTitleTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setSelectedIcon(int resId) {
        mImgCheck1.setImageResource(resId);
        mImgCheck2.setImageResource(resId);
        mImgCheck3.setImageResource(resId);
    }

    /**
     * Only stores the values. initView applies them when onCreate runs, and that happens only
     * once, so calls made after the first show don't change the views.
     */
    public void updateDialogUI(String title, String subTitle, String loginTxt,
                               int titleColor, int subTitleColor, int loginTxtColor,
                               int loginNormalColor, int loginPressedColor,
                               int loginBgResId,
                               int selectionIconRes,
                               int selectionBgRes) {
        this.title = title;
        this.subTitle = subTitle;
        this.loginTxt = loginTxt;

        this.titleColor = titleColor;
        this.subTitleColor = subTitleColor;
        this.loginTxtColor = loginTxtColor;

        this.loginNormalColor = loginNormalColor;
        this.loginPressedColor = loginPressedColor;

        this.loginBgResId = loginBgResId;

        this.selectionIconRes = selectionIconRes;
        this.selectionBgRes = selectionBgRes;
    }


    @Override
    public void show() {
        // super.show comes first so onCreate has bound the views before refreshDataAndUI uses
        // them.
        super.show();
        hasShow = true;
        refreshDataAndUI();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
