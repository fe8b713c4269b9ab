/*
 * fastjson fills and writes both fields by these names for AbTestHelper.
 */
package com.torvivik.common.ABTest;

/**
 * The group this user is in for one A/B test of the config.
 */
public class ABTestResult {
    public String name;
    public String group;
}
