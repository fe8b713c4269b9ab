/*
 * A plain public-field holder with a single list of GoodsShare entries.
 */
package com.torvivik.share.money.vo;

import com.torvivik.bean.GoodsShare;

import java.util.List;

/**
 * Reply of /goods/batchShareCodes: the share data of each goods asked for.
 */
public class GoodsShareList {
    public List<GoodsShare> list;
}
