/*
 * Serializable settings holder: URL strings, a script string and two integer settings, with no
 * logic.
 */
package com.torvivik.bean;

public class Config implements java.io.Serializable {
    public String tbAuthUrl;
    public String tbAuthJs;
    public int silentAuth;
    public String becomeAgentUrl;
    public String agentBenefitUrl;
    public String h5TutorialUrl;
    public int allShareEarn;
}
