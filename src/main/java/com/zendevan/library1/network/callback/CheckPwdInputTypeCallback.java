/*
 * Turns the findPwdType reply into PhoneEmailData: it reads the shared envelope with
 * Response2345Callback.parse and takes phone and email from its data object.
 */
package com.zendevan.library1.network.callback;

import com.zendevan.library1.model.PhoneEmailData;
import com.zendevan.library1.model.Response2345;

import org.json.JSONObject;

import okhttp3.Response;

/** The reply of findPwdType: the phone and email of the account. */
public class CheckPwdInputTypeCallback extends ResultCallback<PhoneEmailData> {
    @Override
    public PhoneEmailData parseNetworkResponse(Response response) throws Exception {
        Response2345 r = Response2345Callback.parse(response);
        // Data is read only from a code-200 reply that has it. Otherwise an empty object makes
        // both fields empty strings. A data text that is not an object throws, so the request
        // reports onError.
        JSONObject data = r.code == 200 && r.data != null ? new JSONObject(r.data) : new JSONObject();
        PhoneEmailData result = new PhoneEmailData(data.optString("phone"), data.optString("email"));
        result.code = r.code;
        result.msg = r.msg;
        return result;
    }

    @Override
    public boolean isSuccess(PhoneEmailData response) {
        return response.code == 200;
    }
}
