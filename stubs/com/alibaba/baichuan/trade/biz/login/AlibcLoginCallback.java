// Stand-in for the Alibaba Baichuan login (AlibcLoginCallback), not served by any registry.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int result, String userId, String userNick);

    void onFailure(int code, String msg);
}
