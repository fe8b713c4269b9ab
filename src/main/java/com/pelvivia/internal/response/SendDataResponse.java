/*
 * Holds the server's reply to a data send, filled from the JSON keys named in the WlbJsonAlias
 * annotations. Callers check isSuccess, which reflects the status flag, and read the nested
 * ActiveConfig. All of its throttle values are in seconds, while the newly-active interval may
 * come in days or seconds depending on a unit field.
 */
package com.pelvivia.internal.response;

import com.pelvivia.annotations.WlbJsonAlias;
import com.pelvivia.util.json.IJsonAble;

import java.util.concurrent.TimeUnit;

/**
 * 发送数据请求响应
 */
public class SendDataResponse extends BaseResponse {

    @WlbJsonAlias("msg")
    private String message;

    @WlbJsonAlias("status")
    private boolean status;

    @WlbJsonAlias("code")
    private String code;

    @WlbJsonAlias("data")
    private ActiveConfig activeConfig;

    @WlbJsonAlias("st")
    private int serverTime;

    @WlbJsonAlias("act")
    private int activeDays;


    /**
     * 请求是否成功
     */
    public boolean isSuccess() {
        return status;
    }

    /**
     * 激活配置
     */
    public ActiveConfig getActiveConfig() {
        return activeConfig;
    }

    /**
     * 激活配置
     */
    @SuppressWarnings("WeakerAccess")
    public static class ActiveConfig implements IJsonAble {

        private static final int INTERVAL_UNIT_DAY = 1;
        private static final int INTERVAL_UNIT_SECOND = 2;

        @WlbJsonAlias("ad")
        private int activeThrottleSeconds;

        /**
         * Unit code for newlyActiveInterval: 1 means days, 2 means seconds.
         */
        @WlbJsonAlias("nai_type")
        private int newlyActiveIntervalUnit;

        @WlbJsonAlias("nai")
        private int newlyActiveInterval;

        @WlbJsonAlias("nd")
        private int newlyThrottleSeconds;


        /**
         * 节流控制
         */
        public int getActiveThrottleSeconds() {
            return activeThrottleSeconds;
        }


        /**
         * 获取激活间隔的时间秒数
         */
        public int getNewlyActiveIntervalSeconds() {
            if (newlyActiveIntervalUnit == INTERVAL_UNIT_DAY) {
                // Days become seconds, e.g. 3 gives 259200; the int cast holds up to 24855 days.
                return (int) TimeUnit.DAYS.toSeconds(newlyActiveInterval);
            }
            // Unit 2, or any other unit value, returns the raw number as seconds.
            return newlyActiveInterval;
        }

        /**
         * 获取新用户周期性节流控制
         */
        public int getNewlyThrottleSeconds() {
            return newlyThrottleSeconds;
        }

        /**
         * 配置是否可用
         */
        public boolean isValid() {
            // A zero or negative value in any of the four fields, such as the int default 0 of a
            // field never set, makes the whole config unusable.
            return newlyThrottleSeconds > 0
                    && activeThrottleSeconds > 0
                    && newlyActiveInterval > 0
                    && newlyActiveIntervalUnit > 0;
        }
    }
}
