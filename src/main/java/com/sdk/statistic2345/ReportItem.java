/*
 * Mutable holder for a report entry's numeric code, name, value and description; a new item starts
 * with code 0 and empty strings, so none of its fields are null until a setter passes null.
 */
package com.sdk.statistic2345;

public class ReportItem {

    private int code = 0;
    private String name = "";
    private String value = "";
    private String desc = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
