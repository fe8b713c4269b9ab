/*
 * Shows the permission screen: a list of configured permission items, a request button, a
 * "consider" button and a tip line that, on first showing, carries clickable privacy and
 * user-agreement links. A persisted guide flag separates first-run mode (request every permission,
 * neutral rows) from result mode (request only necessary permissions, granted/denied badges).
 * Results from PermissionHelper2's check and request callbacks either go through updateStatus,
 * which redraws the list and tip, or through removeSelf, which closes the tips and setting
 * dialogs, removes this fragment by TAG and notifies PermissionManager. Persisted counters decide
 * which statistic events are reported.
 */
package com.zensanor.permissionlibrary.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensanor.commonlib.util.ContextUtils;
import com.zensanor.commonlib.util.SpUtils;
import com.zensanor.commonlib.util.ViewUtils;
import com.zensanor.permissionlibrary.PermissionConfig;
import com.zensanor.permissionlibrary.PermissionHelper2;
import com.zensanor.permissionlibrary.PermissionLog;
import com.zensanor.permissionlibrary.PermissionManager;
import com.zensanor.permissionlibrary.R;
import com.zensanor.permissionlibrary.listener.FragmentClickListener;
import com.zensanor.permissionlibrary.listener.ViewClickListener;
import com.zensanor.permissionlibrary.model.PermissionItem;
import com.zensanor.permissionlibrary.statistic.EventBuilderImpl;
import com.zensanor.permissionlibrary.view.PermissionItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理页
 */
public class PermissionFragment extends Fragment implements ViewClickListener {
    /**
     * The fragment must be added under this tag; removeFragment finds it only by this tag, so
     * adding it under another tag leaves it on screen.
     */
    public static final String TAG = "PermissionFragment";

    /**
     * Preference keys: the guide flag (defaults to true, persisted as false once a request
     * returns), the count of finished requests and the count of result screens shown, both
     * counters starting at 1.
     */
    private static final String KEY_SHOW_GUIDE = "show_permission_guide_key";
    private static final String KEY_REQUEST_COUNT = "request_permission_count_key";
    private static final String KEY_SHOW_RESULT_AFTER_REQUEST = "show_result_after_request_key";

    /**
     * Token in the pms_privacy_agreement string that is replaced by holderName before the link
     * spans are placed.
     */
    private static final String HOLDER_PLACEHOLDER = "#HOLDER#";
    /**
     * Literal text searched for in the agreement string to place the user-agreement link; it only
     * gets a span on an exact match.
     */
    private static final String USER_AGREEMENT_TEXT = "\u300a\u7528\u6237\u534f\u8bae\u300b";
    /**
     * Fallback used when the permission core returns an empty holder name.
     */
    private static final String PRIVACY_POLICY_TEXT = "\u300aAcme\u9690\u79c1\u653f\u7b56\u300b";

    /**
     * Row sizing in dp. Up to LARGE_ITEM_THRESHOLD items use 76 dp rows 10 dp apart; longer lists
     * use 60 dp rows 6.5 dp apart. For example, 4 items take about 4*60 + 3*6.5 = 259.5 dp.
     */
    private static final float ITEM_MARGIN_LARGE = 10;
    private static final int ITEM_HEIGHT_LARGE = 76;
    private static final float ITEM_MARGIN_SMALL = 6.5f;
    private static final int ITEM_HEIGHT_SMALL = 60;
    private static final int LARGE_ITEM_THRESHOLD = 3;

    private LinearLayout layoutPermission;
    private TextView tvRequest, tvConsider, tvTip;
    //是否是弹窗授权,即第一次授权
    private boolean isShowGuide, isChecking = false, isRequesting = false;
    /**
     * Policy holder name. It is inserted into the agreement text, matched to place the privacy
     * link, and passed on when that link is tapped.
     */
    private String holderName;

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Read before the list and the tip are built, because both choose their look from this
        // mode.
        isShowGuide = SpUtils.getBoolean(KEY_SHOW_GUIDE, true);
        View mRootView = inflater.inflate(R.layout.pms_fragment_permission, container, false);
        TextView tvGreeting = mRootView.findViewById(R.id.pms_tv_greeting);
        tvGreeting.setText(PermissionConfig.getInstance().getWelcomeText());
        TextView tvTitle = mRootView.findViewById(R.id.pms_tv_title);
        tvTitle.setText(PermissionConfig.getInstance().getAppName());
        TextView tvDesc = mRootView.findViewById(R.id.pms_tv_permission_desc);
        tvDesc.setText(PermissionConfig.getInstance().getIntroduceText());
        layoutPermission = mRootView.findViewById(R.id.pms_layout_permission);
        tvTip = mRootView.findViewById(R.id.pms_tv_tip);
        // A transparent highlight stops a colored flash behind a link span while it is pressed.
        tvTip.setHighlightColor(Color.TRANSPARENT);

        //隐私协议文本持有者名称
        holderName = PermissionManager.getPermissionCore().getHolderName();
        if (TextUtils.isEmpty(holderName)) {
            holderName = PRIVACY_POLICY_TEXT;
        }
        //更新隐私协议文本
        updatePrivacyText();
        tvRequest = mRootView.findViewById(R.id.pms_tv_request);
        // The layout's own background is replaced only when the helper returns a drawable.
        Drawable bg = PermissionHelper2.createButtonBackground(getContext(), false);
        if (bg != null) {
            tvRequest.setBackgroundDrawable(bg);
        }
        // Both buttons get a FragmentClickListener wrapping this fragment; onViewClick tells them
        // apart by view id.
        tvRequest.setOnClickListener(new FragmentClickListener(this));
        tvConsider = mRootView.findViewById(R.id.pms_tv_consider);
        tvConsider.setOnClickListener(new FragmentClickListener(this));
        //填充权限列表
        populatePermissionList();
        return mRootView;
    }

    /**
     * 设置带隐私协议的文本,展示隐私协议文本
     */
    private void updatePrivacyText() {
        // Runs only in guide mode. In result mode tvTip keeps its layout text until updateStatus
        // writes the denied notice. Example: the agreement "see #HOLDER# and X" with holderName
        // "P" becomes "see P and X", and the privacy span covers index 4 to 5.
        if (isShowGuide && getResources() != null) {
            //隐私协议文本
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            String agreement = getResources().getString(R.string.pms_privacy_agreement);
            if (!TextUtils.isEmpty(agreement)) {
                if (agreement.indexOf(HOLDER_PLACEHOLDER) != -1) {
                    // The placeholder has no regex special characters, so replaceAll swaps every
                    // occurrence literally.
                    agreement = agreement.replaceAll(HOLDER_PLACEHOLDER, holderName);
                }
                // Indexes are taken after replacement, so they point into the final text appended
                // below. indexOf finds the first occurrence, so an earlier identical text would
                // receive the link instead.
                int privacyTextIndex = agreement.indexOf(holderName);//隐私协议
                int userAgreementIndex = agreement.indexOf(USER_AGREEMENT_TEXT);//用户协议

                spannable.append(agreement);
                // A link gets a span only when its text is found; otherwise that part stays plain
                // text.
                if (privacyTextIndex != -1) {
                    spannable.setSpan(new PolicySpan(PolicySpan.TYPE_PRIVACY_POLICY), privacyTextIndex, privacyTextIndex + holderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (userAgreementIndex != -1) {
                    spannable.setSpan(new PolicySpan(PolicySpan.TYPE_USER_AGREEMENT), userAgreementIndex, userAgreementIndex + USER_AGREEMENT_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // With an empty agreement string the tip is set to empty text.
            tvTip.setTextSize(13);
            tvTip.setText(spannable);
            // LinkMovementMethod is what lets the ClickableSpans respond to taps.
            tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PermissionLog.logDebug("PermissionFragment onResume" + this);
        // Re-read on every resume because a finished request persists the flag as false. In result
        // mode permissions are rechecked each time the screen returns to the foreground, unless a
        // check or request is already pending.
        isShowGuide = SpUtils.getBoolean(KEY_SHOW_GUIDE, true);
        if (isShowGuide) {
            // 权限弹框曝光
            EventBuilderImpl.create().setPage("qd").setAction("bg").commit();
        } else if (!isChecking && !isRequesting) {
            checkPermission();
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Set before the asynchronous check so onResume does not start a second one while this one
        // is pending.
        isChecking = true;
        if (PermissionHelper2.allPermissions == null || PermissionHelper2.allPermissions.isEmpty()) {
        } else {
            int size = PermissionHelper2.allPermissions.size();
            String[] permissions = PermissionHelper2.allPermissions.toArray(new String[size]);
            PermissionLog.logDebug("PermissionFragment checkPermission");
            PermissionHelper2.checkPermissions(new PermissionHelper2.PermissionCallback() {
                @Override
                public void onGranted(List<String> grantedPermissions) {
                    // Everything granted: states are recorded and the screen closes.
                    updateStatus(grantedPermissions, null);
                    isChecking = false;
                    removeSelf();
                }

                @Override
                public void onDenied(List<String> deniedPermissions, List<String> grantedPermissions) {
                    isChecking = false;
                    // Only denials of necessary permissions keep the screen; optional denials
                    // close it just like a full grant. If every denied permission is permanently
                    // denied, the setting dialog is shown; otherwise any open setting dialog is
                    // closed.
                    if (!PermissionHelper2.containsNecessaryPermission(deniedPermissions)) {
                        removeSelf();
                    } else {
                        updateStatus(grantedPermissions, deniedPermissions);
                        if (PermissionHelper2.areAllPermanentlyDenied(deniedPermissions)) {
                            PermissionHelper2.showSettingDialog(getActivity());
                        } else {
                            dismissSettingDialog();
                        }
                    }
                }
            }, permissions);
        }
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.pms_tv_request) {
            reportRequestClick();
            // Runtime requests start at API 23 (M). Below it they run only when the config allows
            // them; otherwise the screen closes and PermissionManager is told everything is
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || PermissionConfig.getInstance().isAllowRequestBelowM()) {
                PermissionLog.logDebug("above m or support request");
                requestPermission();
            } else {
                PermissionLog.logDebug("below m and unsupport request");
                removeSelf();
            }
        } else if (id == R.id.pms_tv_consider) {
            // The page code passed to the tips dialog and to statistics follows the mode: the
            // guide code before the first request, the result code afterwards.
            String pageCode = "qd";
            if (isShowGuide) {
                //点击统计
                EventBuilderImpl.create().setPage("qd").setElement("xczs").setAction("dj").commit();
            } else {
                pageCode = "sqjg";
                //点击统计
                EventBuilderImpl.create().setPage("sqjg").setExtra(PermissionHelper2.deniedPermissionText).setElement("xczs").setAction("dj").commit();
            }
            PermissionHelper2.showTipsDialog(getActivity(), pageCode);
        }
    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        List<String> permissions;
        // Guide mode asks for every permission; result mode asks again only for the necessary
        // ones.
        if (isShowGuide) {
            permissions = PermissionHelper2.allPermissions;
        } else {
            permissions = PermissionHelper2.necessaryPermissions;
        }
        if (permissions == null || permissions.isEmpty()) {
        } else {
            // onResume skips its check while this is set, so resuming after the system permission
            // dialog does not start a parallel check.
            isRequesting = true;
            if (PermissionManager.debugMode)
                Log.d("PermissionSDK", "PermissionFragment requestPermission");
            String[] p = permissions.toArray(new String[permissions.size()]);
            PermissionHelper2.requestPermissions(new PermissionHelper2.PermissionCallback() {
                @Override
                public void onGranted(List<String> grantedPermissions) {
                    // Any answer ends guide mode for good. The flag is persisted as false, so
                    // later launches open in result mode.
                    isShowGuide = false;
                    isRequesting = false;
                    SpUtils.putBoolean(KEY_SHOW_GUIDE, false);
                    PermissionHelper2.updatePermissionStates(null, grantedPermissions);
                    removeSelf();
                    // 上报授权是否授权,授权通过/拒绝
                    reportPermissionResult(grantedPermissions, null);
                }

                @Override
                public void onDenied(List<String> deniedPermissions, List<String> grantedPermissions) {
                    isShowGuide = false;
                    isRequesting = false;
                    SpUtils.putBoolean(KEY_SHOW_GUIDE, false);
                    PermissionHelper2.updatePermissionStates(deniedPermissions, grantedPermissions);
                    // Same rule as in checkPermission, except that a kept screen also counts as a
                    // result showing for statistics. The setting dialog opens only when every
                    // denied permission is permanently denied.
                    if (!PermissionHelper2.containsNecessaryPermission(deniedPermissions)) {
                        removeSelf();
                    } else {
                        updateStatus(grantedPermissions, deniedPermissions);
                        recordResultShown();
                        if (PermissionHelper2.areAllPermanentlyDenied(deniedPermissions)) {
                            PermissionHelper2.showSettingDialog(getActivity());
                        }
                    }
                    // 上报授权是否授权,授权通过/拒绝
                    reportPermissionResult(grantedPermissions, deniedPermissions);
                }
            }, p);
        }
    }

    /**
     * Order: both dialogs are closed first so none outlives the screen, then the fragment is
     * removed, then listeners are notified. A Throwable from any step is logged and skips the
     * steps after it.
     */
    private void removeSelf() {
        try {
            dismissTipsDialog();
            dismissSettingDialog();
            removeFragment();
            PermissionManager.notifyAllGranted();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除当前Fragment
     */
    private void removeFragment() {
        try {
            FragmentActivity activity = getActivity();
            if (ContextUtils.isContextUsable(activity)) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The fragment is found by TAG rather than by using this, so only an instance
                    // added under that tag is removed. commitAllowingStateLoss lets the removal
                    // run even after the activity has saved its state.
                    Fragment fragment = fragmentManager.findFragmentByTag(TAG);
                    if (fragment instanceof PermissionFragment) {
                        transaction.remove(fragment);
                        transaction.commitAllowingStateLoss();
                        PermissionLog.logDebug("removePermissionFrament");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the setting dialog found under its tag, but only while it is showing.
     * dismissAllowingStateLoss lets this run after state is saved, and any Throwable is only
     * logged.
     */
    private void dismissSettingDialog() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("PermissionSettingDialog");
                if (fragment instanceof PermissionSettingDialog) {
                    if (((PermissionSettingDialog) fragment).isShowing()) {
                        PermissionLog.logDebug("PermissionSettingDialog dismiss");
                        ((PermissionSettingDialog) fragment).dismissAllowingStateLoss();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as dismissSettingDialog, applied to the dialog under the tips tag.
     */
    private void dismissTipsDialog() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("PermissionTipsDialog");
                if (fragment instanceof PermissionTipsDialog) {
                    if (((PermissionTipsDialog) fragment).isShowing()) {
                        PermissionLog.logDebug("PermissionTipsDialog dismiss");
                        ((PermissionTipsDialog) fragment).dismissAllowingStateLoss();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充权限列表
     */
    private void populatePermissionList() {
        // Builds one row per configured item. It runs at creation and again from updateStatus
        // after item states change, so rows show the latest granted flags.
        Context context = getContext();
        if (ContextUtils.isContextUsable(context)) {
            ArrayList<PermissionItem> permissions = PermissionConfig.getInstance().getPermissionItems();
            if (permissions == null || permissions.isEmpty()) {
            } else {
                int size = permissions.size();
                float topMargin = ITEM_MARGIN_LARGE;
                int itemHeight = ITEM_HEIGHT_LARGE;
                // More than three items switch every row to the compact size.
                if (size > LARGE_ITEM_THRESHOLD) {
                    topMargin = ITEM_MARGIN_SMALL;
                    itemHeight = ITEM_HEIGHT_SMALL;
                }
                // Clearing first keeps repeated calls from stacking duplicate rows.
                layoutPermission.removeAllViews();
                for (int i = 0; i < size; i++) {
                    PermissionItem item = permissions.get(i);
                    // Null entries are skipped, but i still advances; if the first entry is null,
                    // the next row still gets a top margin.
                    if (item == null) {
                    } else {
                        PermissionItemView itemView = new PermissionItemView(context);
                        if (item.icon != null) {
                            itemView.setIcon(item.icon);
                        }
                        itemView.setTitle(item.title);
                        itemView.setSummary(item.summary);
                        // Guide mode hides the badges and uses a gray stroke. Result mode shows a
                        // badge and strokes granted rows in the primary color and denied rows in
                        // gray.
                        if (isShowGuide) {
                            itemView.setStrokeColor(getResources().getColor(R.color.pms_color_gray_1));
                            itemView.setCornerVisibility(View.GONE);
                        } else {
                            itemView.setCorner(item.granted ? R.drawable.pms_icon_authorized : R.drawable.pms_icon_unauthorized);
                            int strokeColor = PermissionConfig.getInstance().getPrimaryColor();
                            if (!item.granted) {
                                strokeColor = getResources().getColor(R.color.pms_color_gray_1);
                            }
                            itemView.setStrokeColor(strokeColor);
                            itemView.setCornerVisibility(View.VISIBLE);
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewUtils.dp2px(context, itemHeight);
                        // Only rows after the first get a top margin, so the spacing sits between
                        // rows.
                        if (i > 0) {
                            params.topMargin = ViewUtils.dp2px(context, topMargin);
                        }
                        layoutPermission.addView(itemView, params);
                    }
                }
            }
        }
    }

    /**
     * States are stored first, even when nothing was denied. The view refresh runs only with a
     * usable context and at least one denied permission.
     */
    private void updateStatus(List<String> grantedPermissions, List<String> deniedPermissions) {
        PermissionHelper2.updatePermissionStates(deniedPermissions, grantedPermissions);
        Context context = getContext();
        if (!ContextUtils.isContextUsable(context) || deniedPermissions == null || deniedPermissions.isEmpty()) {
        } else {
            // 拒绝引导文案展示,上报曝光文案
            reportGuideShown();
            //重新展开列表 更新权限状态及文本
            populatePermissionList();
            String tip = PermissionHelper2.getDeniedPermissionText();
            String extraText = PermissionConfig.getInstance().getExtraText();
            //两行内展示,超出省略
            tvTip.setMaxLines(2);
            tvTip.setEllipsize(TextUtils.TruncateAt.END);
            if (!TextUtils.isEmpty(extraText)) {
                tvTip.setText(extraText);
                tvTip.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(tip)) {
                tvTip.setTextSize(12);
                tvTip.setText(getString(R.string.pms_permission_notice, tip));
                tvTip.setVisibility(View.VISIBLE);
            } else {
                tvTip.setVisibility(View.GONE);
            }
            tvTip.setVisibility(View.VISIBLE);
            // The button reads "agree" in guide mode and "authorize" afterwards.
            tvRequest.setText(isShowGuide ? getString(R.string.pms_agree) : getString(R.string.pms_authorize));
            // An open setting dialog is also told to refresh its denied state.
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("PermissionSettingDialog");
                    if (fragment instanceof PermissionSettingDialog) {
                        if (((PermissionSettingDialog) fragment).isShowing()) {
                            PermissionLog.logDebug("PermissionFragment setDeniedStatus");
                            ((PermissionSettingDialog) fragment).updateDeniedStatus();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clickable link over the holder name or the user-agreement text. Its type picks which
     * PermissionManager notification a tap sends; holderName is read when the tap happens.
     */
    class PolicySpan extends ClickableSpan {

        public static final int TYPE_PRIVACY_POLICY = 0;
        public static final int TYPE_USER_AGREEMENT = 1;
        private int type = TYPE_PRIVACY_POLICY;
        private long lastClickTime = 0;

        PolicySpan(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Context context = widget.getContext();
            long clickTime = System.currentTimeMillis();
            // Taps within 800 ms of the last accepted tap are ignored. With taps at t, t+500 and
            // t+900, only t and t+900 pass.
            if (clickTime - lastClickTime >= 800) {
                lastClickTime = clickTime;
                if (ContextUtils.isContextUsable(context)) {
                    if (type == TYPE_PRIVACY_POLICY) {
                        PermissionManager.notifyAllFailed(holderName);
                    } else if (type == TYPE_USER_AGREEMENT) {
                        PermissionManager.notifyAllError(context.getString(R.string.pms_agreement));
                    }
                }
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Link text is drawn in the configured background color. The superclass styling is not
            // applied, so there is no underline or default link color.
            ds.setColor(PermissionConfig.getInstance().getBackgroundColor());
        }

    }

    /**
     * 在授权拒绝后，统计页面展示的结果
     */
    private void recordResultShown() {
        // The counter starts at 1 and grows by one on each call. Only the first and second
        // showings report an event; later calls only increment. For example, a stored 2 reports
        // the second-showing event and then saves 3.
        int index = SpUtils.getInt(KEY_SHOW_RESULT_AFTER_REQUEST, 1);
        if (index == 1) {
            // 授权后，页面展示的统计(第一次)
            EventBuilderImpl.create().setPage("sqjg").setElement("sc").setAction("cs").commit();
        } else if (index == 2) {
            // 授权后，页面展示的统计(第二次)
            EventBuilderImpl.create().setPage("sqjg").setElement("ec").setAction("cs").commit();
        }
        index = index + 1;
        SpUtils.putInt(KEY_SHOW_RESULT_AFTER_REQUEST, index);
    }

    /**
     * 记录授权统计
     *
     * @param allowPermissions  允许的权限
     * @param deniedPermissions 拒绝的权限
     */
    private void reportPermissionResult(List<String> allowPermissions, List<String> deniedPermissions) {
        // Runs once per finished request. On the first, if no necessary permission was denied, one
        // overall event is sent; otherwise one event per granted and one per denied permission. On
        // the second, granted permissions are reported one by one, and denied ones too if a
        // necessary permission is among them. Later requests only increment the counter.
        int index = SpUtils.getInt(KEY_REQUEST_COUNT, 1);
        if (index == 1) {
            if (deniedPermissions == null || deniedPermissions.isEmpty() || !PermissionHelper2.containsNecessaryPermission(deniedPermissions)) {
                // 未拒绝必要权限
                EventBuilderImpl.create().setPage("qd").setAction("djty_sybyqx").commit();
            } else {
                // 系统对话框授权结果统计(第一次),允许
                if (allowPermissions != null && !allowPermissions.isEmpty()) {
                    for (String permission : allowPermissions) {
                        EventBuilderImpl.create().setSection("dyc").setExtra(PermissionHelper2.getPermissionLabel(permission)).setAction("ty").commit();
                    }
                }
                for (String permission : deniedPermissions) {
                    String permissionLabel = PermissionHelper2.getPermissionLabel(permission);
                    // 系统对话框授权结果统计(第一次),拒绝
                    EventBuilderImpl.create().setSection("dyc").setExtra(permissionLabel).setAction("sb").commit();
                }
            }
        } else if (index == 2) {
            // 系统对话框授权结果统计(第二次),允许
            if (allowPermissions != null && !allowPermissions.isEmpty()) {
                for (String permission : allowPermissions) {
                    EventBuilderImpl.create().setSection("dec").setExtra(PermissionHelper2.getPermissionLabel(permission)).setAction("ty").commit();
                }
            }
            if (deniedPermissions != null && !deniedPermissions.isEmpty() && PermissionHelper2.containsNecessaryPermission(deniedPermissions)) {
                for (String permission : deniedPermissions) {
                    // 系统对话框授权结果统计(第二次),拒绝
                    EventBuilderImpl.create().setSection("dec").setExtra(PermissionHelper2.getPermissionLabel(permission)).setAction("sb").commit();
                }
            }
        }
        index = index + 1;
        SpUtils.putInt(KEY_REQUEST_COUNT, index);
    }

    /**
     * 去授权（或继续）按钮点击统计
     */
    private void reportRequestClick() {
        // Guide mode reports the continue click. Result mode reports the authorize click together
        // with the denied text, but only when the config has permission items.
        if (isShowGuide) {
            // 权限弹框 继续统计
            EventBuilderImpl.create().setPage("qd").setExtra("ty").setAction("dj").commit();
        } else {
            // 去授权按钮点击统计
            List<PermissionItem> list = PermissionConfig.getInstance().getPermissionItems();
            if (list != null && !list.isEmpty()) {
                EventBuilderImpl.create().setPage("sqjg").setExtra(PermissionHelper2.deniedPermissionText).setElement("qsq").setAction("dj").commit();
            }
        }
    }


    /**
     * 拒绝引导文案展示,上报统计
     */
    private void reportGuideShown() {
        // Nothing is reported when there is no denied-permission text.
        if (!TextUtils.isEmpty(PermissionHelper2.deniedPermissionText)) {
            //授权结果页 曝光
            EventBuilderImpl.create().setPage("sqjg").setExtra(PermissionHelper2.deniedPermissionText).setAction("bg").commit();
        }
    }


}
