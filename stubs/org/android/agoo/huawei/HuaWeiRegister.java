// Stand-in for Umeng push's Huawei channel (org.android.agoo.huawei.HuaWeiRegister), not in the served Umeng push
// 6.0.1. The channel registers with Huawei's push service on Huawei phones only; this device has no such service,
// so there is nothing to register and Umeng's own channel carries the pushes.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
