/*
 * Builds the user tab from the cached login state in UserHelper and refreshes it from the server
 * through UserInfoRefresher, whose result comes back in onUserInfoLoaded. refreshData is the
 * single entry point: onCreateView, the tab switch and UpdateUserInfoEvent all call it. showUser
 * rebuilds the whole function grid each time, so the list follows login state and the helper's
 * growth, WeChat and phone values. Grid clicks come back as item ids and are dispatched in
 * onCommonFunctionItemClick. EventBus registration and the refresher's link to this fragment last
 * from onCreateView to onDestroyView.
 */
package com.torvivik.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.base.BaseFragment;
import com.torvivik.bean.CommomFunctionItem;
import com.torvivik.bean.GSQUser;
import com.torvivik.bean.GrowthInfo;
import com.torvivik.collect.UserHelper;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.image.ImageLoader;
import com.torvivik.login.LoginActivity;
import com.torvivik.user.callback.UserInfoCallback;
import com.torvivik.user.commonfunction.CommonFunctionAdapter;
import com.torvivik.user.commonfunction.CommonFunctionItemDecoration;
import com.torvivik.user.userinfo.UserInfoRefresher;
import com.torvivik.util.ClipboardUtils;
import com.torvivik.util.EventBusUtil;
import com.torvivik.webview.WebViewActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my" tab of MainActivity. A logged-in user sees the name and coins of /user/baseInfo, a logged-out
 * one the login entry; below them the common-function grid (invite friends, growth page, customer
 * service), and the way to the settings.
 */
public class UserFragment extends BaseFragment implements UserInfoCallback, OnCommonFunctionItemClickListener {
    /**
     * These ids are set on the items in buildFunctions and come back as the id in
     * onCommonFunctionItemClick.
     */
    private static final int FUNCTION_INVITE = 1;
    private static final int FUNCTION_GROWTH = 2;
    private static final int FUNCTION_WECHAT = 3;
    private static final int FUNCTION_PHONE = 4;

    /**
     * Linked to this fragment in onCreateView and released through onCallback in onDestroyView.
     * Its results arrive in onUserInfoLoaded.
     */
    private final UserInfoRefresher refresher = new UserInfoRefresher();
    private View titleBar;
    private View loginLayout;
    private View userLayout;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView coinsView;
    private TextView inviteCodeView;
    private RecyclerView functionList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user, container, false);
        titleBar = mView.findViewById(R.id.ll_user_title);
        loginLayout = mView.findViewById(R.id.ll_user_login);
        userLayout = mView.findViewById(R.id.ll_user_info);
        avatarView = mView.findViewById(R.id.iv_user_avatar);
        nicknameView = mView.findViewById(R.id.tv_user_nickname);
        coinsView = mView.findViewById(R.id.tv_user_coins);
        inviteCodeView = mView.findViewById(R.id.tv_user_invite_code);
        functionList = mView.findViewById(R.id.rv_common_function);
        // Four items per row.
        functionList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        functionList.addItemDecoration(new CommonFunctionItemDecoration());

        // The title bar turns opaque as the page scrolls under it.
        ((UserScrollView) mView.findViewById(R.id.sv_user)).setOnScrollListener(top ->
                titleBar.getBackground().setAlpha(Math.min(255, Math.max(0, top))));
        // mutate() gives this view its own copy of the background, so changing the alpha does not
        // affect other users of the same drawable. The background starts transparent; the scroll
        // listener then clamps top to 0..255 (for example 300 gives 255 and -10 gives 0).
        titleBar.getBackground().mutate().setAlpha(0);
        loginLayout.setOnClickListener(v -> LoginActivity.start(getActivity()));
        mView.findViewById(R.id.iv_user_setting).setOnClickListener(v -> SettingActivity.start(getActivity()));

        // The view is set before refreshData, so the first server result can reach this fragment.
        refresher.setView(this);
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBusUtil.register(this);
        refreshData();
        return mView;
    }

    /**
     * Shows what is known at once and, for a logged-in user, asks the server again. Called by MainActivity
     * each time the tab is chosen, before the view exists the first time.
     */
    public void refreshData() {
        // Before onCreateView, mView is null and the call does nothing; onCreateView calls
        // refreshData itself once the views exist.
        if (mView == null) {
            return;
        }
        UserHelper helper = UserHelper.getInstance();
        // The cached user is shown at once; a logged-out state passes null.
        showUser(helper.isLoggedIn() ? helper.getUser() : null);
        if (helper.isLoggedIn()) {
            refresher.refreshUserInfo();
        }
    }

    private void showUser(GSQUser user) {
        // Visibility follows the login flag, not the user argument. A logged-in call with a null
        // user shows the info layout but leaves the old texts in place.
        boolean loggedIn = UserHelper.getInstance().isLoggedIn();
        loginLayout.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        userLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn && user != null) {
            // If the nickname is empty, the mobile number is shown instead.
            nicknameView.setText(TextUtils.isEmpty(user.getNickname()) ? user.getMobile() : user.getNickname());
            coinsView.setText(getString(R.string.user_coins_format, user.getCoins()));
            // An empty invite code clears the text rather than showing the format with nothing in
            // it.
            inviteCodeView.setText(TextUtils.isEmpty(user.getInviteCode()) ? ""
                    : getString(R.string.user_invite_code_format, user.getInviteCode()));
            // An empty avatar URL leaves whatever image was already there.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.display(avatarView, user.getAvatar());
            }
        }
        // A new adapter is built on every call, so the grid always matches the current login state
        // and helper values.
        CommonFunctionAdapter adapter = new CommonFunctionAdapter(buildFunctions(loggedIn));
        adapter.setOnItemClcklistener(this);
        functionList.setAdapter(adapter);
    }

    private List<CommomFunctionItem> buildFunctions(boolean loggedIn) {
        UserHelper helper = UserHelper.getInstance();
        List<CommomFunctionItem> items = new ArrayList<>();
        if (loggedIn) {
            // The invite item appears only for a logged-in user.
            items.add(new CommomFunctionItem(FUNCTION_INVITE, R.drawable.user_ic_invite, R.string.user_function_invite, null));
        }
        GrowthInfo growth = helper.growthInfo;
        // The growth item needs loginMode 1 and growth info with a non-empty URL; if either is
        // missing, the item is left out.
        if (helper.loginMode == 1 && growth != null && !TextUtils.isEmpty(growth.url)) {
            items.add(new CommomFunctionItem(FUNCTION_GROWTH, R.drawable.user_ic_growth, R.string.user_function_growth, growth.title));
        }
        // WeChat and phone are always listed, even when their value is empty; the click handler
        // checks for empty values.
        items.add(new CommomFunctionItem(FUNCTION_WECHAT, R.drawable.user_ic_wechat, R.string.user_function_wechat, helper.getWechatNo()));
        items.add(new CommomFunctionItem(FUNCTION_PHONE, R.drawable.user_ic_phone, R.string.user_function_phone, helper.getServicePhone()));
        return items;
    }

    @Override
    public void onCommonFunctionItemClick(int id) {
        UserHelper helper = UserHelper.getInstance();
        switch (id) {
            case FUNCTION_INVITE:
                InviteFriendActivity.startAsProxy(getActivity(), true);
                break;
            case FUNCTION_GROWTH:
                WebViewActivity.launchPage(getActivity(), helper.growthInfo.title, helper.growthInfo.url);
                break;
            case FUNCTION_WECHAT:
                // The toast appears only when copyText reports that the copy succeeded.
                if (!TextUtils.isEmpty(helper.getWechatNo()) && ClipboardUtils.copyText(getActivity(), helper.getWechatNo())) {
                    showToast(R.string.copy_success);
                }
                break;
            case FUNCTION_PHONE:
                if (!TextUtils.isEmpty(helper.getServicePhone())) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not start
                    // the call.
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + helper.getServicePhone()));
                    dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dial);
                }
                break;
        }
    }

    @Override
    public void onUserInfoLoaded(GSQUser user) {
        // The result can arrive after the fragment is detached; in that case it is ignored.
        if (isAdded()) {
            showUser(user);
        }
    }

    @Override
    public void onRoleChanged() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UpdateUserInfoEvent event) {
        // Runs on the main thread because it touches the views. For a logged-in user it also asks
        // the server again.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        EventBusUtil.unregister(this);
        refresher.onCallback();
        super.onDestroyView();
    }
}
