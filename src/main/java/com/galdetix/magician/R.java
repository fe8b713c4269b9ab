package com.galdetix.magician;

public final class R {
    public static final class style {
        public static final int magician_dialog = 2131624352;
    }

    public static final class string {
        public static final int app_name = 2131492944;
    }
}
