/*
 * Describes an HTTP request: a URL, a method code matching GET or POST, and lists of key/value
 * query and header entries.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * 详情图片的请求参数
 */

public class GoodsDetailRequestParams {
    public static final int GET = 0;
    public static final int POST = 1;

    public String url;
    public int method;// 请求方法,0-get方法，1-post方法

    public List<ParamsItem> param;// url请求参数
    public List<ParamsItem> header;// 头部参数

    public static class ParamsItem {
        public String key;
        public String value;
    }
}
