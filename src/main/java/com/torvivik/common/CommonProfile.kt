/*
 * Keeps app-wide settings in static fields; init must run before context is read, and it also
 * copies the debug flag and package name into Logger.
 */
package com.torvivik.common

import android.app.Application
import com.torvivik.common.log.Logger

class CommonProfile {

    companion object {

        var PACKAGE_NAME ="com.torvivik"

        var DEV_DEBUG = true

        lateinit var context:Application

        fun init(devDebug:Boolean,packageName: String,mApplication:Application){
            PACKAGE_NAME = packageName

            DEV_DEBUG = devDebug

            context = mApplication

            Logger.devDebug = devDebug

            Logger.packageName = packageName
        }
    }
}
