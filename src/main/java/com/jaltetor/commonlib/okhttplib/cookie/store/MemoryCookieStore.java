/*
 * Keeps cookies in memory, grouped by the request URL's host, so cookies stored for one host are
 * never returned for another. add replaces cached cookies that share a name with an incoming one.
 * get returns the live per-host list, and nothing is persisted beyond this map.
 */
package com.jaltetor.commonlib.okhttplib.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    /**
     * The key is HttpUrl.host(); the domain, path and expiry of a cookie are not consulted
     * anywhere in this class.
     */
    private final HashMap<String, List<Cookie>> allCookies = new HashMap<>();

    @Override
    public void add(HttpUrl uri, List<Cookie> cookies) {
        List<Cookie> cacheCookies = allCookies.get(uri.host());

        if (cacheCookies != null) {
            Iterator<Cookie> newCookieIterator = cookies.iterator();
            String newCookieName;
            String cacheCookieName;
            while (newCookieIterator.hasNext()) {
                newCookieName = newCookieIterator.next().name();
                Iterator<Cookie> cacheCookieIterator = cacheCookies.iterator();
                // Each new name rescans the cached list from its start; a null name skips the scan
                // entirely.
                while (newCookieName != null && cacheCookieIterator.hasNext()) {
                    cacheCookieName = cacheCookieIterator.next().name();

                    if (cacheCookieName != null && newCookieName.equals(cacheCookieName)) {
                        cacheCookieIterator.remove();
                    }
                }
            }
            cacheCookies.addAll(cookies);
        } else {
            allCookies.put(uri.host(), cookies);
        }
    }

    @Override
    public List<Cookie> get(HttpUrl uri) {
        List<Cookie> cookies = allCookies.get(uri.host());

        if (cookies == null) {
            cookies = new ArrayList<>();
            allCookies.put(uri.host(), cookies);
        }
        return cookies;
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookues = new ArrayList<>();
        for (String key : allCookies.keySet()) {
            cookues.addAll(allCookies.get(key));
        }
        return cookues;
    }

    @Override
    public boolean remove(HttpUrl uri, Cookie cookie) {
        List<Cookie> cookies = allCookies.get(uri.host());
        // Removal uses Cookie.equals, so the given cookie must match a stored one in all fields,
        // not just by name.
        return cookie != null && cookies != null ? cookies.remove(cookie) : false;
    }

    @Override
    public boolean removeAll() {
        allCookies.clear();
        return true;
    }
}
