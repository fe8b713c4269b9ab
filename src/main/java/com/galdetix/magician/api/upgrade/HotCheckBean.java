/*
 * Wraps a patch-check response. isAvailable is true only when code equals CODE_SUCC (200), data is
 * present and data.isAviliable() passes. Any other code is logged with its message first, and the
 * method returns false.
 */
package com.galdetix.magician.api.upgrade;

import com.galdetix.magician.loader.api.IProguard;
import com.galdetix.magician.loader.api.MagicianLog;

public class HotCheckBean implements IProguard {
    public static int CODE_SUCC = 200 ;
    public static int CODE_FAIL_ISNEW = 400 ;
    public static int CODE_FAIL_SIGNERROR = 401 ;
    public static int CODE_FAIL_PARAMSLESS = 402 ;
    public static int CODE_FAIL_PARAMSERROR = 403 ;

    public int code;
    public String msg;
    public HotCheckModel data;

    public boolean isAvailable(){

        boolean isAvailable = false;

        if( code != CODE_SUCC ){
            MagicianLog.w("Magician - HotCheckBean", "HotCheckBean - isAvailable not : code :"+ code +" msg : " + msg );
        }

        isAvailable = code == CODE_SUCC && data != null && data.isAviliable();

        return isAvailable;
    }
}
