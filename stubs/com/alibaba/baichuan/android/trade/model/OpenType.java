// Stand-in for the Alibaba Baichuan trade SDK (OpenType), not served by any registry.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, Native, H5
}
