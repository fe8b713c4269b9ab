package com.sdk.statistic2345;

public final class R {

    public R() {
    }

    public static final class string {

        public static final int app_name = 2131492944;

        public string() {
        }
    }
}
