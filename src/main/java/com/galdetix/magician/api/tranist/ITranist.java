/*
 * Contract for handling a transit intent on an activity and passing a result bundle back through
 * the nested callback; both types extend IProguard so their names are kept.
 */
package com.galdetix.magician.api.tranist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galdetix.magician.loader.api.IProguard;

/**
 * The app's handler for transit intents, registered with TranistManager.
 */
public interface ITranist extends IProguard {

    void handleTranistIntent(Activity activity, Intent intent, ITranistCallback callback);

    interface ITranistCallback extends IProguard {
        void onTranistBack(Bundle resultBundle);
    }
}
