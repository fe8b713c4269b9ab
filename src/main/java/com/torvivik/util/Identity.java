/*
 * Returns each int argument unchanged, with no conversion or checking.
 */
package com.torvivik.util;

/**
 * 恒等的映射函数
 */
public class Identity {

    public static int passThrough(int x) {
        return x;
    }
}
