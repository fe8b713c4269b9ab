/*
 * Fetches home bubble data and refreshes the login token, and forwards the results to an attached
 * BubbleView. A successful bubble response stores the task list title and URL in TaskManager,
 * updates the view and posts two events. A token refresh updates UserHelper's refresh state and
 * then picks which outcome the view shows. Each view call checks for null, so after onCallback
 * detaches the view, responses only change shared state and post events.
 */
package com.torvivik.home.goods;

import com.lzy.okgo.request.base.Request;
import com.torvivik.base.Callback;
import com.torvivik.bean.Bubble;
import com.torvivik.bean.TokenData;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UserHelper;
import com.torvivik.event.SendWebTaskDialogDataEvent;
import com.torvivik.event.UpdateBannerInfoEvent;
import com.torvivik.home.callback.BubbleView;
import com.torvivik.api.ServerApi;
import com.torvivik.api.HttpUtils;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.util.EventBusUtil;

/**
 * 首页气泡相关接口
 */
public class BubblePresenter implements Callback {

    private BubbleView view;

    public void attachView(BubbleView view) {
        this.view = view;
    }

    public void loadBubble() {
        ServerApi.getTaskBubble(new BaseJsonCallback<CommonResponse<Bubble>>() {
            @Override
            public void onSuccessResult(CommonResponse<Bubble> result) {
                // Only a non-null response with data and code 200 goes on; any other reply, and
                // onErrorResponse, changes nothing.
                if (result != null && result.getData() != null && result.getCode() == 200) {
                    // Both TaskManager values are set before either event is posted.
                    TaskManager.getInstance().setTaskListTitle(result.getData().starTitle);
                    TaskManager.getInstance().setTaskListUrl(result.getData().starUrl);
                    showImage(result.getData().getImg());
                    EventBusUtil.postEvent(new UpdateBannerInfoEvent());
                    showBubble(result.getData());
                    EventBusUtil.postEvent(new SendWebTaskDialogDataEvent());
                }
            }

            @Override
            public void onErrorResponse(int errorNo, String strMsg) {
            }
        });
    }

    public void checkLogin() {
        // Nothing happens when offline or while UserHelper reports a refresh in progress, so no
        // view method is called in those cases.
        if (HttpUtils.isNetworkAvailable() && !UserHelper.getInstance().isRefreshing()) {
            UserHelper.getInstance().refreshToken(new DataCallback<CommonResponse<TokenData>>() {
                @Override
                public void onData(CommonResponse<TokenData> result) {
                    if (result != null && result.getCode() == 200 && result.getData() != null) {
                        // State 3 is recorded before the new token is handed to UserHelper.
                        UserHelper.getInstance().setRefreshState(3);
                        UserHelper.getInstance().onTokenRefreshed(result.getData().getToken());
                    }
                    hideLoading();
                    // The outcome is chosen by UserHelper's isRefreshed, not by the response code
                    // checked above.
                    if (UserHelper.getInstance().isRefreshed()) {
                        showLoggedIn();
                    } else {
                        showLoginFailed();
                    }
                }

                @Override
                public void setRequest(Request request) {
                    super.setRequest(request);
                    // State 1 is set when the request object is attached, before any response
                    // arrives.
                    UserHelper.getInstance().setRefreshState(1);
                }

                @Override
                public void onErrorResponse(int errorNo, String strMsg) {
                    // On error, state 2 is set and the view always gets the failure path.
                    UserHelper.getInstance().setRefreshState(2);
                    hideLoading();
                    showLoginFailed();
                }
            });
        }
    }

    private void showImage(String url) {
        if (view != null) {
            view.showBubbleText(url);
        }
    }

    private void showBubble(Bubble bubble) {
        if (view != null) {
            view.showBubble(bubble);
        }
    }

    private void hideLoading() {
        if (view != null) {
            view.hideBubble();
        }
    }

    private void showLoggedIn() {
        if (view != null) {
            view.hideBubbleText();
        }
    }

    private void showLoginFailed() {
        if (view != null) {
            view.clearBubble();
        }
    }

    @Override
    public void onCallback() {
        // Detaches the view; callbacks still in flight then skip all view updates.
        this.view = null;
    }
}
