/*
 * Collects navigation parameters in public fields through chained with... calls and hands the
 * whole builder to RouterHelper.navigate, which reads them. Instances come only from the static
 * onTrim factory, which starts with an empty Bundle for extras. The extras setters write into that
 * Bundle and are skipped once withExtras has set it to null. A later call overwrites an earlier
 * one for the same key or field.
 */
package com.torvivik.router;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.torvivik.router.callback.NavigationListener;
import com.torvivik.router.target.RouteTarget;
import com.torvivik.util.RouterHelper;

/**
 * 路由构建器 — 链式设置参数后调用 navigate() 执行跳转。
 */
public class RouteBuilder {

    /**
     * Set only by withPath; LoginInterceptor describes destinations through withTarget instead.
     */
    public String path;
    /**
     * Created in the constructor; withExtras replaces the whole Bundle, dropping anything the
     * with... setters wrote before, and may set it to null.
     */
    public Bundle extras;
    /**
     * Stays at -1 until withRequestCode is called; flags and both animation ids also start at -1.
     */
    public int requestCode = -1;

    // Intent flags
    public int flags = -1;

    // Transition animations
    public int enterAnim = -1;
    /**
     * Changed together with enterAnim, only through withTransition.
     */
    public int exitAnim = -1;

    // Interceptor control
    public boolean interceptable = true;

    // Route target
    public RouteTarget target;

    // Navigation callback
    public NavigationCallback callback;

    /**
     * Private, so every instance comes from onTrim and starts with a non-null extras Bundle.
     */
    private RouteBuilder() {
        extras = new Bundle();
    }

    /** 创建新实例 */
    public static RouteBuilder onTrim() {
        return new RouteBuilder();
    }

    // ========================================================================
    // 参数接口 — 写入 extras Bundle（extras 为 null 时忽略）
    // ========================================================================

    public RouteBuilder withString(String key, String value) {
        // Like each setter below, this writes nothing while extras is null, but still returns the
        // builder for chaining.
        if (extras != null) extras.putString(key, value);
        return this;
    }

    public RouteBuilder withChar(String key, char value) {
        if (extras != null) extras.putChar(key, value);
        return this;
    }

    public RouteBuilder withCharSequence(String key, CharSequence value) {
        if (extras != null) extras.putCharSequence(key, value);
        return this;
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so a null value throws a NullPointerException.
     */
    public RouteBuilder withBoolean(String key, Boolean value) {
        if (extras != null) extras.putBoolean(key, value);
        return this;
    }

    public RouteBuilder withInt(String key, int value) {
        if (extras != null) extras.putInt(key, value);
        return this;
    }

    public RouteBuilder withFloat(String key, float value) {
        if (extras != null) extras.putFloat(key, value);
        return this;
    }

    public RouteBuilder withDouble(String key, double value) {
        if (extras != null) extras.putDouble(key, value);
        return this;
    }

    public RouteBuilder withLong(String key, long value) {
        if (extras != null) extras.putLong(key, value);
        return this;
    }

    public RouteBuilder withByte(String key, byte value) {
        if (extras != null) extras.putByte(key, value);
        return this;
    }

    public RouteBuilder withShort(String key, short value) {
        if (extras != null) extras.putShort(key, value);
        return this;
    }

    public RouteBuilder withBundle(String key, Bundle bundle) {
        if (extras != null) extras.putBundle(key, bundle);
        return this;
    }

    /** 直接替换整个 extras Bundle */
    public RouteBuilder withExtras(Bundle bundle) {
        // Order matters: values set by earlier setters are lost, and later setters write into this
        // Bundle, or write nothing if it is null.
        extras = bundle;
        return this;
    }

    // ========================================================================
    // Flags + Transition + Interceptor + Target + Callback
    // ========================================================================

    public RouteBuilder withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /** 设置路由 path */
    public RouteBuilder withPath(String path) {
        this.path = path;
        return this;
    }

    public RouteBuilder withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    /**
     * interceptable starts as true, so this only undoes an earlier disableInterceptors.
     */
    public RouteBuilder enableInterceptors() {
        this.interceptable = true;
        return this;
    }

    public RouteBuilder disableInterceptors() {
        this.interceptable = false;
        return this;
    }

    /** 设置导航目标 */
    public RouteBuilder withTarget(RouteTarget target) {
        this.target = target;
        return this;
    }

    /** 设置导航事件监听 */
    public RouteBuilder withCallback(NavigationListener listener) {
        // Adapts a NavigationListener to ARouter's NavigationCallback: onArrival is passed
        // through, both onLost and onInterrupt become listener.onInterrupt, and onFound is
        // ignored. A null listener still installs a callback, one that does nothing.
        this.callback = new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {
                // No-op
            }

            @Override
            public void onLost(Postcard postcard) {
                if (listener != null) {
                    listener.onInterrupt();
                }
            }

            @Override
            public void onArrival(Postcard postcard) {
                if (listener != null) {
                    listener.onArrival();
                }
            }

            @Override
            public void onInterrupt(Postcard postcard) {
                if (listener != null) {
                    listener.onInterrupt();
                }
            }
        };
        return this;
    }

    /** 设置请求码（用于 startActivityForResult） */
    public RouteBuilder withRequestCode(int code) {
        this.requestCode = code;
        return this;
    }

    /** 执行导航 */
    public void navigate() {
        // The builder does not navigate by itself; RouterHelper reads all of its fields.
        RouterHelper.navigate(this);
    }
}
