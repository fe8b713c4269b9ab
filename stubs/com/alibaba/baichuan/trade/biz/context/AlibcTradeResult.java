// Stand-in for the Alibaba Baichuan trade SDK (AlibcTradeResult: a finished trade), not served by any registry.
// No trade completes through the stand-in, so nothing builds one.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
