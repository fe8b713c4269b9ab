/*
 * Maps the unionlogin reply envelope onto LoginDataModel by copying code, msg and the raw data
 * text; success means code 200.
 */
package com.zendevan.library1.network.callback;

import com.zendevan.library1.model.LoginDataModel;
import com.zendevan.library1.model.Response2345;

import okhttp3.Response;

/** The reply of unionlogin: code and the encrypted login cookie in data. */
public class ResponeLoginCallBack extends ResultCallback<LoginDataModel> {
    @Override
    public LoginDataModel parseNetworkResponse(Response response) throws Exception {
        Response2345 r = Response2345Callback.parse(response);
        LoginDataModel model = new LoginDataModel();
        model.code = r.code;
        model.msg = r.msg;
        // data is kept exactly as the server sent it; nothing here decrypts it.
        model.data = r.data;
        return model;
    }

    @Override
    public boolean isSuccess(LoginDataModel response) {
        return response.code == 200;
    }
}
