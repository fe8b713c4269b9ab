/*
 * Plain holder for one earn tab, parsed from the config through the empty constructor or built in
 * code with all three values.
 */
package com.torvivik.bean;

/**
 * One top tab of the earn page (ConfigInfo.earnPageInfo): its type (EarnTab.TYPE_*), title and page URL.
 */
public class EarnTopTabModel {
    public int type;
    public String title;
    public String url;

    public EarnTopTabModel() {
    }

    public EarnTopTabModel(int type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }
}
