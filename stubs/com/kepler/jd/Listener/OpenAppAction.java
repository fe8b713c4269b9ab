// Stand-in for the JD Kepler SDK's open-page listener (com.kepler.jd.Listener.OpenAppAction).
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status, String url);
}
