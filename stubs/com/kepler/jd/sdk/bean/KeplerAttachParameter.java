// Stand-in for the JD Kepler SDK's extra parameters of a page to open (com.kepler.jd.sdk.bean.KeplerAttachParameter).
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
