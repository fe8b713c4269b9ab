package com.pelvivia.util;

import android.net.TrafficStats;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TrafficStatsUtils {
    private static final String TAG = TrafficStatsUtils.class.getSimpleName();

    // 通过系统API获取uid的上下行流量总计
    private static long getUidTrafficBytesWithApi(int paramInt) {
        long l1 = TrafficStats.getUidRxBytes(paramInt);
        long l2 = TrafficStats.getUidTxBytes(paramInt);
        // A -1 from either counter means the stat is unsupported. Returning -1 here, rather than a
        // partial sum, keeps callers from reporting only half the traffic.
        if ((l1 != -1) && (l2 != -1))
            return l1 + l2;
        return -1;
    }

    // 通过反射方法获取uid的上下行流量总计
    private static long getUidTrafficBytesWithReflect(int paramInt) {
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
            Object stats = m.invoke(service, paramInt);

            // 统计上下行流量
            Field field = stats.getClass().getDeclaredField("rxBytes");
            field.setAccessible(true);
            Field field2 = stats.getClass().getDeclaredField("txBytes");
            field2.setAccessible(true);
            long[] rxBytesArr = (long[]) field.get(stats);
            long[] txBytesArr = (long[]) field2.get(stats);
            // This resets from -1 only after both arrays were read, so a reflection failure above
            // leaves -1. The total adds every entry, e.g. rxBytes {100, 200} and txBytes {50} give
            // 350.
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

    public static long getUidTrafficKbs(int paramInt) {
        long l = 0;
        if (WlbUtilities.ATLEAST_API_24) {
            l = getUidTrafficBytesWithReflect(paramInt);
        } else {
            l = getUidTrafficBytesWithApi(paramInt);
        }
        // Both helpers signal failure with -1, so zero and negative totals collapse to 0 and
        // callers never see the error code.
        if (l > 0)
            return WlbUtilities.bytesToKbs(l);
        return 0;
    }
}
