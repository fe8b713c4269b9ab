/*
 * One page of materials; hasNext reads false when the reply omits it.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * A page of /recommend/materialList.
 */
public class MaterialData {
    public List<MaterialItem> list;
    public boolean hasNext;
}
