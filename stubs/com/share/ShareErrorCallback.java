// Stand-in for the app's share module (package com.share), which no registry serves: a callback that only
// handles failures.
package com.share;

public abstract class ShareErrorCallback extends ShareCallback {

    @Override
    public abstract void onError(int platform, int errorCode, Throwable throwable);
}
