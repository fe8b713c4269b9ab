/*
 * Builds an event key from up to five parts and sends it through EventTracker, using the context
 * held by AppContextHolder. A builder comes from create, is filled through chained setters and is
 * finished with commit. The parts stay on the instance, so a reused builder keeps earlier parts
 * unless they are set again.
 */
package com.zensanor.permissionlibrary.statistic;

import android.text.TextUtils;

import com.zensanor.commonlib.AppContextHolder;
import com.zensanor.permissionlibrary.PermissionLog;

import java.util.HashMap;

/**
 * 上报接口类
 */
@SuppressWarnings(value = "unused")
public class EventBuilderImpl implements EventBuilder {
    /**
     * Parts are never null: each setter stores an empty string for null or empty input.
     */
    protected String page = "";
    protected String section = "";
    protected String extra = "";
    protected String element = "";
    protected String action = "";

    //按page_section_extra_element_action的顺序拼接上报
    public static final String SEPARATOR = "_";

    private EventBuilderImpl() {

    }

    public static EventBuilderImpl create() {
        return new EventBuilderImpl();
    }

    @Override
    public EventBuilder setPage(String page) {
        this.page = TextUtils.isEmpty(page) ? "" : page;
        return this;
    }

    @Override
    public EventBuilder setSection(String section) {
        this.section = TextUtils.isEmpty(section) ? "" : section;
        return this;
    }

    @Override
    public EventBuilder setElement(String element) {
        this.element = TextUtils.isEmpty(element) ? "" : element;
        return this;
    }

    @Override
    public EventBuilder setAction(String action) {
        this.action = TextUtils.isEmpty(action) ? "" : action;
        return this;
    }

    @Override
    public EventBuilder setExtra(String extra) {
        this.extra = TextUtils.isEmpty(extra) ? "" : extra;
        return this;
    }

    @Override
    public String buildKey() {
        // Parts join in the fixed order page, section, extra, element, action, with an underscore
        // only between non-empty parts: page tsy, extra empty, element qx and action dj give
        // tsy_qx_dj; all parts empty give an empty string.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(page)) {
            builder.append(page);
        }
        if (!TextUtils.isEmpty(section)) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(section);
        }
        if (!TextUtils.isEmpty(extra)) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(extra);
        }
        if (!TextUtils.isEmpty(element)) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(element);
        }
        if (!TextUtils.isEmpty(action)) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(action);
        }
        return builder.toString();
    }

    @Override
    public void commit() {
        String key = buildKey();
        // An all-empty builder sends nothing; a sent key is also written to the debug log.
        if (!TextUtils.isEmpty(key)) {
            EventTracker.trackEvent(AppContextHolder.getContext(), buildKey());
            PermissionLog.logDebug(key);
        }
    }

    @Override
    public void track(String specialKey) {
        // Sends the given key as is, without the builder's parts; an empty key is dropped.
        if (!TextUtils.isEmpty(specialKey)) {
            EventTracker.trackEvent(AppContextHolder.getContext(), specialKey);
        }
    }

    @Override
    public void trackWithParams(String specialKey, HashMap<String, String> paramsMap) {
        if (!TextUtils.isEmpty(specialKey)) {
            EventTracker.trackEventWithParams(AppContextHolder.getContext(), specialKey, paramsMap);
        }
    }
}
