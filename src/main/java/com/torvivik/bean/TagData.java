/*
 * Wrapper holding one list of Tag entries, null until assigned.
 */
package com.torvivik.bean;

import java.util.List;

/*
    *
    * 商品标签
    *
     */
public class TagData {

    public List<Tag> list;

}
