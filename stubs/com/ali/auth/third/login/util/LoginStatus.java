// Stand-in for the Alibaba account SDK (com.ali.auth.third.login.util.LoginStatus), not served by any registry:
// whether a login is under way.
package com.ali.auth.third.login.util;

public class LoginStatus {
    public static volatile boolean logining;

    public static boolean isLogining() {
        return logining;
    }

    public static void resetLoginFlag() {
        logining = false;
    }
}
