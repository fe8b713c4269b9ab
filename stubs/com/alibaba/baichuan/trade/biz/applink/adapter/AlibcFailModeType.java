// Stand-in for the Alibaba Baichuan trade SDK (AlibcFailModeType: what to do when the client app can't open),
// not served by any registry.
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpDOWNLOAD
}
