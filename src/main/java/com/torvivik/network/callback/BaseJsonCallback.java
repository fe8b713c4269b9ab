/*
 * Turns OkGo's steps into a simpler contract. onStart hands the request to setRequest.
 * convertResponse reads the body, rejects an empty body or BADREQUEST by throwing, and otherwise
 * parses the JSON into the type found by resultType. OkGo routes those exceptions to onError,
 * which, like onSuccess, ends in either onSuccessResult or onErrorResponse. onFinish then calls
 * onCallback. The enabled flag decides only whether SdkNet's session hooks are called, and it
 * needs SdkNet.init to have run.
 */
package com.torvivik.network.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.sdknet.NetConstants;
import com.torvivik.sdknet.SdkNet;
import com.torvivik.sdknet.retrofit.exception.BadRequestException;
import com.torvivik.sdknet.retrofit.exception.EmptyResponseException;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.ResponseBody;

/**
 * OkGo callback that reads the JSON reply into T (the type argument of the subclass, usually
 * CommonResponse&lt;X&gt;). A reply with code 401 and the body BADREQUEST go to onErrorResponse and, while
 * enabled, to the app's NetCallback (session expired, token refresh). All calls come on the main thread.
 */
public abstract class BaseJsonCallback<T> extends AbsCallback<T> {

    /**
     * Defaults to true. It never keeps onErrorResponse from being called.
     */
    private boolean enabled = true;

    /**
     * Also receives CommonResponse replies whose code is neither 200 nor 401, and null when the
     * result is null, since only 401 is diverted.
     */
    public abstract void onSuccessResult(T result);

    /**
     * code is 401, CODE_BAD_REQUEST, an HTTP status, or DEFAULT_ERROR_CODE when there was no
     * readable reply.
     */
    public abstract void onErrorResponse(int code, String msg);

    /** Runs last, after the result or the error. */
    public void onCallback() {
    }

    /** Receives the request before it is sent. */
    public void setRequest(Request<T, ? extends Request> request) {
    }

    /** Off: 401 and BADREQUEST replies only reach onErrorResponse (the token refresh itself uses this). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // Forwards the request so a subclass can keep it, for example to cancel it.
        setRequest(request);
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        String text;
        // The body is read whole into text before the response is closed; finally closes it even
        // when reading throws, and the closed body cannot be read again.
        try {
            text = body == null ? null : body.string();
        } finally {
            response.close();
        }
        // A missing body and "" both land here and reach onError as a failure without a 401 or
        // BADREQUEST code.
        if (TextUtils.isEmpty(text)) {
            throw new EmptyResponseException();
        }
        // Only a body that is exactly BADREQUEST apart from surrounding whitespace matches; JSON
        // that merely contains the word is parsed as usual.
        if (NetConstants.BAD_REQUEST.equals(text.trim())) {
            throw new BadRequestException();
        }
        return JSON.parseObject(text, resultType());
    }

    @Override
    public void onSuccess(Response<T> response) {
        T result = response.body();
        // null and results of other types fail the instanceof test and go to onSuccessResult
        // unchanged.
        if (result instanceof CommonResponse && ((CommonResponse) result).getCode() == NetConstants.CODE_HTTP_401) {
            if (enabled) {
                // The app's hook runs before the caller's onErrorResponse, so its reaction to the
                // expired session comes first.
                SdkNet.netInstance().onTokenExpired();
            }
            onErrorResponse(NetConstants.CODE_HTTP_401, ((CommonResponse) result).getMsg());
        } else {
            onSuccessResult(result);
        }
    }

    @Override
    public void onError(Response<T> response) {
        // Everything else, such as EmptyResponseException, network failures or unparsable JSON,
        // takes the other branch.
        if (response.getException() instanceof BadRequestException) {
            if (enabled) {
                SdkNet.netInstance().onBadRequest();
            }
            onErrorResponse(NetConstants.CODE_BAD_REQUEST, NetConstants.BAD_REQUEST);
        } else {
            // An HTTP error keeps its status; no reply or an unreadable one is DEFAULT_ERROR_CODE.
            boolean httpError = response.getRawResponse() != null && !response.getRawResponse().isSuccessful();
            // A 500 reply gives code 500; a timeout has no raw response and gives
            // DEFAULT_ERROR_CODE; a 200 reply with an empty body is successful and also gives
            // DEFAULT_ERROR_CODE. The message is the same for all three.
            onErrorResponse(httpError ? response.code() : NetConstants.DEFAULT_ERROR_CODE, NetConstants.DEFAULT_ERROR_MSG);
        }
    }

    @Override
    public void onFinish() {
        onCallback();
    }

    /**
     * T as the subclass gives it; a raw subclass (new DataCallback() {...}) names it in the parameter of
     * its own onSuccessResult.
     */
    private Type resultType() {
        // Walks from the runtime class up to BaseJsonCallback. For class A extends
        // DataCallback<CommonResponse<Goods>>, A's generic superclass yields
        // CommonResponse<Goods>, while DataCallback's own BaseJsonCallback<T> is skipped because T
        // is a type variable.
        for (Class<?> c = getClass(); c != BaseJsonCallback.class; c = c.getSuperclass()) {
            Type s = c.getGenericSuperclass();
            if (s instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) s).getActualTypeArguments()[0];
                if (!(arg instanceof TypeVariable)) {
                    return arg;
                }
            }
        }
        // Only methods declared on the runtime class itself are searched, and an onSuccessResult
        // taking Object names no type.
        for (Method m : getClass().getDeclaredMethods()) {
            if ("onSuccessResult".equals(m.getName()) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] != Object.class) {
                return m.getGenericParameterTypes()[0];
            }
        }
        // The raw fallback leaves data without a declared type, so its content is parsed without a
        // target class.
        return CommonResponse.class;
    }
}
