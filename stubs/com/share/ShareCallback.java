// Stand-in for the app's share module (package com.share), which no registry serves: the result of one share.
// Each result also reaches onShareResult, for callers that only want to know the share is over.
package com.share;

import java.util.HashMap;

public abstract class ShareCallback {

    public void onComplete(int platform, int action, HashMap<String, Object> data) {
        onShareResult(platform, action, data);
    }

    public void onError(int platform, int errorCode, Throwable throwable) {
        onShareResult(platform, errorCode, null);
    }

    public void onCancel(int platform, int action) {
        onShareResult(platform, action, null);
    }

    public void onShareResult(int platform, int code, HashMap<String, Object> data) {
    }
}
