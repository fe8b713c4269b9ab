/*
 * Fluent builder for statistics events: setters fill named parts, buildKey joins them, and commit
 * sends the joined key, while track and trackWithParams send a key given by the caller.
 */
package com.zensanor.permissionlibrary.statistic;

import java.util.HashMap;

public interface EventBuilder {
    public EventBuilder setPage(String page);

    public EventBuilder setSection(String section);

    public EventBuilder setExtra(String extra);

    public EventBuilder setElement(String element);

    public EventBuilder setAction(String action);

    public String buildKey();

    public void track(String specialKey);

    public void commit();

    public void trackWithParams(String specialKey, HashMap<String, String> paramsMap);
}
