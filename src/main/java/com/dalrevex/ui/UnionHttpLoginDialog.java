/*
 * Shows up to three saved accounts from a list of UnionLoginModel and lets the user pick one. On
 * login it calls UnionAccountSDK.unionLogin with the chosen model's mid, cookie and package name.
 * Styling lives in public fields, set directly or through updateDialogUI, and initView applies
 * them once in onCreate, so they must be set before the first show. The public setters work on
 * views that exist only after onCreate. selectIndex records the chosen row, and
 * UnionDialogUICallback tells the host about login and close clicks.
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
import com.dalrevex.model.UnionLoginModel;
import com.dalrevex.sdk.UnionAccountSDK;
import com.torvivik.util.NetworkUtils2;
import com.zendevan.library1.util.PackageUtils;

import java.util.List;

/**
 * <p>描述：Http登录组件(dialog)</p>
 */
public class UnionHttpLoginDialog extends Dialog {
    /**
     * Passed unchanged to unionLogin, and given onError when the login button is pressed with no
     * network.
     */
    private IUnionCallback unionCallback;
    private TextView mTvTitle;
    private TextView mTVSubTitle;
    private ImageView mIVClose;
    private RelativeLayout mLayoutAccount1;
    private ImageView mImgIcon1;
    private TextView mTvAccount1;
    private ImageView mImgCheck1;
    private RelativeLayout mLayoutAccount2;
    private ImageView mImgIcon2;
    private TextView mTvAccount2;
    private ImageView mImgCheck2;
    private RelativeLayout mLayoutAccount3;
    private ImageView mImgIcon3;
    private TextView mTvAccount3;
    private ImageView mImgCheck3;
    private Button mBtnLogin;

    /**
     * 账号数据模型列表
     */
    public List<UnionLoginModel> accountModels;
    /**
     * 选中序号
     */
    private int selectIndex = 0;
    /**
     * Title
     */
    public String title = null;
    /**
     * SubTitle
     */
    public String subTitle = null;
    /**
     * LoginTxt
     */
    public String loginTxt = null;
    /**
     * Tile文字颜色
     */
    public int titleColor = -1;
    /**
     * subTitle文字颜色
     */
    public int subTitleColor = -1;
    /**
     * 登录按钮文字颜色
     */
    public int loginTxtColor = -1;
    /**
     * 登录按钮正常背景颜色
     */
    public int loginNormalColor = -1;
    /**
     * 登录按钮点击背景颜色
     */
    public int loginPressedColor = -1;
    /**
     * 登录按钮背景资源Id
     */
    public int loginBgResId = -1;
    /**
     * 选择按钮Icon的资源Id
     */
    public int selectionIconRes = -1;
    /**
     * 背景资源ID
     */
    public int selectionBgRes = -1;
    /**
     * Optional; null means login and close clicks are not reported to the host.
     */
    private UnionDialogUICallback uiCallback;

    /**
     * 构造函数
     *
     * @param context        Context对象
     * @param accountModels  账号数据模型列表
     * @param unionCallback  登录结果回调
     */
    public UnionHttpLoginDialog(@NonNull Context context, List<UnionLoginModel> accountModels, IUnionCallback unionCallback) {
        // Applies the account_dialog style to the window before any content is set.
        super(context, R.style.account_dialog);
        this.unionCallback = unionCallback;
        this.accountModels = accountModels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        // Views are looked up first because both steps write to them, and styling is applied
        // before rows and handlers are bound.
        initView();
        refreshDataAndUI();
    }

    /**
     * 初始化所有view
     */
    private void initView(){
        // Text fields are applied only when non-null and are trimmed first. For int fields, -1
        // means unset; -1 is also opaque white (0xFFFFFFFF), so that colour is never applied
        // through these fields.
        if(title!=null){
            setTitleText(title.trim());
        }
        if(subTitle!=null){
            setSubTitleText(subTitle.trim());
        }
        if(loginTxt!=null){
            setLoginText(loginTxt.trim());
        }
        if(titleColor!=-1){
            setTitleTextColor(titleColor);
        }
        if(subTitleColor!=-1){
            setSubTitleTextColor(subTitleColor);
        }
        if(loginTxtColor!=-1){
            setLoginTextColor(loginTxtColor);
        }
        // The pressed-state background is built only when both colours are given; one colour alone
        // is ignored.
        if((loginNormalColor!=-1) && (loginPressedColor!=-1)){
            setLoginBgColor(loginNormalColor, loginPressedColor);
        }
        if(selectionIconRes!=-1) {
            setSelectedIcon(selectionIconRes);
        }
        if(loginBgResId!=-1) {
            setLoginBg(loginBgResId);
        }
        if(selectionBgRes!=-1) {
            setAccountBg(selectionBgRes);
        }
    }

    /**
     * 刷新数据和UI
     */
    private void refreshDataAndUI(){
        // A null list closes the dialog at once, with no rows or handlers bound.
        if (accountModels == null){
            dismiss();
        }else{
            // 根据数据模型列表显示账号信息布局
            if(accountModels != null && accountModels.size() != 0){
                // This picks one row by list size; the loop below then makes every filled row
                // visible, up to three.
                if(accountModels.size() == 1){
                    mLayoutAccount1.setVisibility(View.VISIBLE);
                }else if(accountModels.size() == 2){
                    mLayoutAccount2.setVisibility(View.VISIBLE);
                }else if(accountModels.size() >= 3){
                    mLayoutAccount3.setVisibility(View.VISIBLE);
                }
            }

            // Handlers are attached to all three rows whatever their visibility; each records its
            // fixed index as selectIndex.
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
                    Context context = getContext();
                    // Offline, the button only reports onError and the dialog stays open for
                    // another try.
                    if(!NetworkUtils2.isNetworkConnected(context)){
                        if(unionCallback!=null){
                            unionCallback.onError();
                        }
                    }else {
                        UnionLoginModel loginModel;
                        // Guards the index against the list at click time; with two models, index
                        // 1 passes and index 2 is skipped.
                        if (accountModels != null && selectIndex <= accountModels.size() - 1) {
                            loginModel = accountModels.get(selectIndex);
                            String packageName = loginModel.getPackageName();//包名
                            String cookie = loginModel.getCookie();//Cookie
                            String mid = loginModel.getMid();//登录的mid号

                            UnionAccountSDK.getInstance().unionLogin(mid, cookie, packageName, unionCallback);
                        }
                        // Runs after unionLogin whether or not a model matched the index.
                        if(uiCallback!=null){
                            uiCallback.onLoginClick();
                        }
                        // Once online, the dialog closes even when no login was started.
                        dismiss();
                    }
                }
            });
            mIVClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the host hears onCancelClick; no login callback is
                    // invoked.
                    dismiss();
                    if(uiCallback!=null){
                        uiCallback.onCancelClick();
                    }
                }
            });
            if (accountModels != null){
                // Only the first three models get a row; with five models, indices 3 and 4 are
                // never shown or selectable.
                for (int i=0; i<accountModels.size() ; i++) {
                    UnionLoginModel loginModel = accountModels.get(i);
                    if (i == 0){
                        mLayoutAccount1.setVisibility(View.VISIBLE);
                        showAccountView(loginModel, mImgIcon1, mTvAccount1);
                    } else if (i == 1){
                        mLayoutAccount2.setVisibility(View.VISIBLE);
                        showAccountView(loginModel, mImgIcon2, mTvAccount2);
                    } else if (i == 2){
                        mLayoutAccount3.setVisibility(View.VISIBLE);
                        showAccountView(loginModel, mImgIcon3, mTvAccount3);
                    }
                }
                // The first row starts checked, so the login button works without any row being
                // tapped.
                if (accountModels.size() > 0){
                    selectAccount(0); // 默认选中第一个
                }
            }

            // 设置宽度属性
            final Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The width comes from union_login_dialog_width, and the height wraps the content
                // rows.
                layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.union_login_dialog_width);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }

    }

    /**
     * 根据mid获取应用的默认图标
     *
     * @param mid 应用的mid
     * @return 图标资源Id
     */
    private int getDefaultAppIcon(String mid) {
        // Maps a mid to a bundled fallback icon, used only when the installed app's icon can't be
        // loaded. Any other mid gets the default drawable.
        switch (mid) {
            case "andwnl"://日历
                return R.drawable.union_login_app_calendar_belongto_2345;
            case "andgsq"://启动页
                return R.drawable.union_login_app_torvivik_belongto_2345;
            case "andbs"://浏览器
                return R.drawable.union_login_app_browser_belongto_2345;
            case "andtqw"://天气王
                return R.drawable.union_login_app_weather_belongto_2345;
            case "andsjzs"://手机助手
                return R.drawable.union_login_app_market_belongto_2345;
            default:
                return R.drawable.union_login_app_default_belongto_2345;
        }
    }

    /**
     * 显示账号信息view
     * @param loginModel 账户Model
     * @param imgIcon 图标ImageView
     * @param tvAccount 信息TextView
     */
    private void showAccountView(UnionLoginModel loginModel, ImageView imgIcon, TextView tvAccount){
        // The icon is set only when a package name is present; otherwise the layout's icon stays.
        String packageName = loginModel.getPackageName();
        if(!TextUtils.isEmpty(packageName)) {
            Drawable drawable = PackageUtils.getAppIcon(getContext(), packageName);
            // Falls back to the mid-based drawable when the package isn't installed or has no
            // icon.
            if(drawable == null){
                int defledId = getDefaultAppIcon(loginModel.getMid());
                drawable = getContext().getResources().getDrawable(defledId);
            }
            imgIcon.setImageDrawable(drawable);
        }
        String userNameStr = loginModel.getPhoneNum();
        // An empty phone number leaves the row's text as the layout set it.
        if(!TextUtils.isEmpty(userNameStr)){
            tvAccount.setText(userNameStr);
        }
    }

    /**
     * 给定一个位置选中位置
     *
     * @param position 选中位置
     */
    private void selectAccount(int position) {
        // selectIndex is stored first for any position, but check marks change only for 0 to 2.
        // Any other index leaves the old checks while the login click reads the new index.
        selectIndex = position;
        // Exactly one row shows its check mark and selected state; the other two are cleared.
        if (position == 0) {
            mImgCheck1.setVisibility(View.VISIBLE);
            mLayoutAccount1.setSelected(true);

            mImgCheck2.setVisibility(View.GONE);
            mLayoutAccount2.setSelected(false);

            mImgCheck3.setVisibility(View.GONE);
            mLayoutAccount3.setSelected(false);
        } else if (position == 1) {
            mImgCheck1.setVisibility(View.GONE);
            mLayoutAccount1.setSelected(false);

            mImgCheck2.setVisibility(View.VISIBLE);
            mLayoutAccount2.setSelected(true);

            mImgCheck3.setVisibility(View.GONE);
            mLayoutAccount3.setSelected(false);
        } else if (position == 2) {
            mImgCheck1.setVisibility(View.GONE);
            mLayoutAccount1.setSelected(false);

            mImgCheck2.setVisibility(View.GONE);
            mLayoutAccount2.setSelected(false);

            mImgCheck3.setVisibility(View.VISIBLE);
            mLayoutAccount3.setSelected(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Can be set before or after show, since the callback is read at click time.
     */
    public void setUnionUICallback(UnionDialogUICallback callback){
        uiCallback = callback;
    }

    /**
     * 设置自定义的TitleText
     */
    public void setTitleText(String titleText) {
        // Empty or null text is ignored, so the layout's title stays.
        if(!TextUtils.isEmpty(titleText)) {
            mTvTitle.setText(titleText);
        }
    }

    /**
     * 设置自定义的SubTitleText
     */
    public void setSubTitleText(String subTitleText) {
        // Empty text hides the subtitle row instead of showing blank space.
        if(TextUtils.isEmpty(subTitleText)){
            mTVSubTitle.setVisibility(View.GONE);
        }else{
            mTVSubTitle.setVisibility(View.VISIBLE);
        }
        mTVSubTitle.setText(subTitleText);
    }

    /**
     * 设置自定义的LoginText
     */
    public void setLoginText(String loginText) {
        mBtnLogin.setText(loginText);
    }

    /**
     * 设置自定义的标题 TextColor(int color)
     */
    public void setTitleTextColor(int color){
        mTvTitle.setTextColor(color);
    }

    /**
     * 设置自定义的subTitle TextColor(int color)
     */
    public void setSubTitleTextColor(int color){
        mTVSubTitle.setTextColor(color);
    }

    /**
     * 设置自定义的登录按钮 TextColor(int color)
     */
    public void setLoginTextColor(int color){
        mBtnLogin.setTextColor(color);
    }

    /**
     * 设置自定义的登录按钮背景颜色,第一个参数为未点中的颜色;第二个背景为点中的颜色
     */
    public void setLoginBgColor(int colorNormal,int colorPressed){
        // The pressed entry is added before the not-pressed one, so a pressed button matches the
        // pressed colour first. Each shape is loaded from resources and then recoloured.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable gradientDrawable = (GradientDrawable)getContext().getResources().getDrawable(R.drawable.shape_union_login_pressed_belongto_uc2345);
        gradientDrawable.setColor(colorPressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},gradientDrawable);
        GradientDrawable gradientDrawable1 = (GradientDrawable)getContext().getResources().getDrawable(R.drawable.shape_union_login_normal_belongto_uc2345);
        gradientDrawable1.setColor(colorNormal);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},gradientDrawable1);
        mBtnLogin.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * 设置自定义的三个选中图标
     */
    public void setSelectedIcon(int resId){
        // The same icon is used for all three rows, so the check looks alike whichever row is
        // chosen.
        mImgCheck1.setImageResource(resId);
        mImgCheck2.setImageResource(resId);
        mImgCheck3.setImageResource(resId);
    }

    /**
     * 设置自定义的选择账户按钮背景
     */
    public void setAccountBg(int resId){
        // All three account rows get the same background resource.
        mLayoutAccount1.setBackgroundResource(resId);
        mLayoutAccount2.setBackgroundResource(resId);
        mLayoutAccount3.setBackgroundResource(resId);
    }
    /**
     * 设置自定义的登录按钮背景
     */
    public void setLoginBg(int resId){
        mBtnLogin.setBackgroundResource(resId);
    }

    /**
     * 更新弹窗UI
     */
    public void updateDialogUI(String title, String subTitle, String loginText,
                               int titleTextColor,int subTitleTextColor,int loginTextColor,
                               int loginBtnNormalColor,int loginBtnPressedColor,int loginBgResId,int selectionIcon,int selectionBgResId){
        // Only stores values. They take effect when initView runs in onCreate, which a Dialog runs
        // once, on its first show.
        this.title = title;
        this.subTitle = subTitle;
        this.loginTxt = loginText;
        this.titleColor = titleTextColor;
        this.subTitleColor = subTitleTextColor;
        this.loginTxtColor = loginTextColor;
        this.loginNormalColor = loginBtnNormalColor;
        this.loginPressedColor = loginBtnPressedColor;
        this.loginBgResId = loginBgResId;
        this.selectionIconRes = selectionIcon;
        this.selectionBgRes = selectionBgResId;
    }

    /**
     * 更新弹窗账户Models
     */
    public void updateModels(List<UnionLoginModel> loginModels){
        // The login click reads this field at click time, while the rows are drawn from the list
        // present when onCreate ran.
        this.accountModels = loginModels;
    }

    /**
     * 自定义弹窗的UI回调
     */
    public interface UnionDialogUICallback{
        /**
         * Called after a login attempt has been started or skipped, just before the dialog closes.
         */
        void onLoginClick();
        /**
         * Called after the dialog has been dismissed by the close icon.
         */
        void onCancelClick();
    }

}
