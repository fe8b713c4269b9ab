/*
 * Route target holding a path and a label, both fixed by the constructor and read through getters.
 */
package com.torvivik.router.target;

/**
 * 带标签的路由目标
 */
public class LabeledTarget extends RouteTarget {

    public LabeledTarget(String path, String label) {
        this.path = path;
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }
}
