/*
 * Application entry point that hands its lifecycle to MyApplicationLike, named by class, through
 * TinkerApplication.
 */
package com.torvivik.app;

import com.galdetix.magician.loader.app.TinkerApplication;

public class MyApplication extends TinkerApplication {

    private static final String APPLICATION_LIKE_CLASS_NAME = "com.torvivik.app.MyApplicationLike";

    public MyApplication() {
        super(APPLICATION_LIKE_CLASS_NAME);
    }
}
