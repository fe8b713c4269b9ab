/*
 * ARouter interceptor that decides for each navigation whether to continue, interrupt, or
 * interrupt and redirect to the login page. A postcard whose extras hold GSQNeedLogin equal to "1"
 * is rebuilt as a RouteBuilder and interrupted when PushLoginInterceptor.shouldTrim returns true.
 * Otherwise, a postcard in group nlogin, or with the extra nlogin set to true, is redirected to
 * /login/login while nobody is logged in. Everything else continues.
 */
package com.torvivik.router.interceptor;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.torvivik.collect.UserHelper;
import com.torvivik.interceptor.PushLoginInterceptor;
import com.torvivik.router.RouteBuilder;
import com.torvivik.router.target.PathTarget;
import com.torvivik.util.RouterHelper;

@Interceptor(priority = 1)
public class LoginInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
        // No-op
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // With a null callback nothing is called at all; a null postcard is interrupted.
        if (callback != null) {
            if (postcard == null) {
                callback.onInterrupt(null);
            } else {
                Bundle extras = postcard.getExtras();
                // Postcards without extras skip both checks and continue, even when they are in
                // the nlogin group.
                if (extras != null) {
                    // The two checks are exclusive: a GSQNeedLogin postcard that shouldTrim lets
                    // through continues without the nlogin test.
                    if ("1".equals(extras.getString("GSQNeedLogin"))) {
                        boolean isOpenPushNeedLogin = PushLoginInterceptor.newInstance().shouldTrim(
                                RouteBuilder.onTrim()
                                        .withTarget(new PathTarget(postcard.getPath()))
                                        .withFlags(postcard.getFlags())
                                        .withExtras(extras));
                        if (isOpenPushNeedLogin) {
                            callback.onInterrupt(null);
                            return;
                        }
                    } else if (("nlogin".equals(postcard.getGroup()) || extras.getBoolean("nlogin"))
                            && !UserHelper.getInstance().isLoggedIn()) {
                        // 需要登录的页面，未登录时跳转登录页
                        callback.onInterrupt(null);
                        // The original destination and its extras are not carried into this
                        // redirect.
                        RouterHelper.navigate(
                                RouteBuilder.onTrim().withTarget(new PathTarget("/login/login")));
                        return;
                    }
                }
                callback.onContinue(postcard);
            }
        }
    }
}
