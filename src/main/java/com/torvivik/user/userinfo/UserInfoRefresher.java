/*
 * Fetches the user's base info from ServerApi, saves it through UserHelper, passes expiry and
 * growth-popup data to TempAgentDialogManager, and notifies an optional UserInfoCallback. A role
 * change is found by comparing the role type and temp-agent flag read before saving with those of
 * the new user. A change is reported both to the callback and as an UpdateUserTypeEvent on the
 * event bus. Error responses are ignored. onCallback detaches the callback, so later responses
 * reach no view.
 */
package com.torvivik.user.userinfo;

import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.DataCallback;
import com.torvivik.base.Callback;
import com.torvivik.bean.GSQUser;
import com.torvivik.bean.GrowthPopup;
import com.torvivik.bean.GrowthPopupComplete;
import com.torvivik.collect.UserHelper;
import com.torvivik.event.UpdateUserTypeEvent;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.user.callback.UserInfoCallback;
import com.torvivik.user.dialog.TempAgentDialogManager;
import com.torvivik.util.EventBusUtil;

public class UserInfoRefresher implements Callback {
    private UserInfoCallback view;
    
    public void setView(UserInfoCallback view) {
        this.view = view;
    }
    
    public void refreshUserInfo() {
        ServerApi.getUserBaseInfo(new DataCallback() {
            @Override
            public void onData(Object data) {
                // Unchecked cast: the data is assumed to be the response type for this request.
                onSuccessResult((CommonResponse<GSQUser>) data);
            }
            
            @Override
            public void onErrorResponse(int code, String msg) {
            }
            
            public void onSuccessResult(CommonResponse<GSQUser> tCommonResponse) {
                if (tCommonResponse == null) return;
                // Only code 200 with a non-null body is acted on; any other response is dropped
                // silently.
                if (tCommonResponse.getCode() == 200 && tCommonResponse.getData() != null) {
                    GSQUser user = tCommonResponse.getData();
                    // The old values are captured before saveUser(user) is called, so the
                    // comparison below is against the previous state.
                    int oldRoleType = UserHelper.getInstance().getRoleType();
                    GSQUser currentUser = UserHelper.getInstance().getUser();
                    // No stored user counts as flag 0, so a first load with isTempAgent 1 counts
                    // as a role change.
                    int oldTempAgentFlag = currentUser == null ? 0 : currentUser.isTempAgent;
                    
                    UserHelper.getInstance().saveUser(user);
                    TempAgentDialogManager.getInstance().setGrowthPopupInfo(user.agentExpireInfo, user.growthPopup);
                    notifyUserInfoLoaded(user);
                    
                    int newRoleType = user.getRoleType();
                    // Either difference triggers the change: for example, role 2 to 2 with the
                    // flag going from 0 to 1 still notifies and posts the event.
                    if (newRoleType != oldRoleType || user.isTempAgent != oldTempAgentFlag) {
                        notifyRoleChanged();
                        UpdateUserTypeEvent event = new UpdateUserTypeEvent();
                        EventBusUtil.postEvent(event);
                    }
                }
            }
        });
    }
    
    public void completeGrowthPopup(GrowthPopup popup) {
        // A null popup sends type 0.
        int type = popup != null ? popup.getType() : 0;
        ServerApi.completeGrowthPopup(type, new DataCallback() {
            @Override
            public void onData(Object data) {
                onSuccessResult((CommonResponse<GrowthPopupComplete>) data);
            }
            
            @Override
            public void onErrorResponse(int code, String msg) {
            }
            
            // The completion response is not used.
            public void onSuccessResult(CommonResponse<GrowthPopupComplete> tCommonResponse) {
            }
        });
    }
    
    private void notifyUserInfoLoaded(GSQUser user) {
        if (view != null) {
            view.onUserInfoLoaded(user);
        }
    }
    
    private void notifyRoleChanged() {
        if (view != null) {
            view.onRoleChanged();
        }
    }
    
    @Override
    public void onCallback() {
        // Once view is null, both notify methods skip, so a response that arrives after detaching
        // updates only the stored user.
        if (view != null) {
            view = null;
        }
    }
}
