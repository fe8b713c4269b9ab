/*
 * Reports the total bytes received plus sent for one uid, passed through WlbUtilities.bytesToKbs.
 * getUidTrafficKbs uses the reflective snapshot when WlbUtilities.ATLEAST_API_24 is true and the
 * public TrafficStats counters otherwise. Both helpers signal failure with -1, which the public
 * method turns into 0.
 */
package com.pelvivia.util;

import android.net.TrafficStats;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TrafficStatsUtils {
    private static final String TAG = TrafficStatsUtils.class.getSimpleName();

    // 通过系统API获取uid的上下行流量总计
    private static long getUidTrafficBytesWithApi(int uid) {
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        long txBytes = TrafficStats.getUidTxBytes(uid);
        // TrafficStats gives -1 when a counter is unsupported, so both sides must be valid before
        // summing; otherwise -1 is passed on.
        if ((rxBytes != -1) && (txBytes != -1))
            return rxBytes + txBytes;
        return -1;
    }

    // 通过反射方法获取uid的上下行流量总计
    private static long getUidTrafficBytesWithReflect(int uid) {
        long result = -1;
        try {
            // 获取 service 对象
            Method m = TrafficStats.class.getDeclaredMethod("getStatsService");
            Class<?> cServiceManager =
                    Class.forName("android.net.INetworkStatsService");
            m.setAccessible(true);
            Object service = m.invoke(null);

            // 获取返回对象
            m = cServiceManager.getDeclaredMethod("getDataLayerSnapshotForUid", Integer.TYPE);
            Object stats = m.invoke(service, uid);

            // 统计上下行流量
            Field rxField = stats.getClass().getDeclaredField("rxBytes");
            rxField.setAccessible(true);
            Field txField = stats.getClass().getDeclaredField("txBytes");
            txField.setAccessible(true);
            long[] rxBytesArr = (long[]) rxField.get(stats);
            long[] txBytesArr = (long[]) txField.get(stats);
            result = 0;
            for (long tmp : rxBytesArr) {
                result += tmp;
            }
            for (long tmp : txBytesArr) {
                result += tmp;
            }
        } catch (Exception e) {
            WlbLogger.t(TAG).w("getUidTrafficBytesWidthReflect occur error");
            result = -1;
        }
        return result;
    }

    public static long getUidTrafficKbs(int uid) {
        long l = 0;
        if (WlbUtilities.ATLEAST_API_24) {
            l = getUidTrafficBytesWithReflect(uid);
        } else {
            l = getUidTrafficBytesWithApi(uid);
        }
        // Both the -1 error value and a zero total come back as 0.
        if (l > 0)
            return WlbUtilities.bytesToKbs(l);
        return 0;
    }
}
