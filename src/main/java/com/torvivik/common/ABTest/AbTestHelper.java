/*
 * abTests starts empty and holds the stored groups only after init or a save has run.
 */
package com.torvivik.common.ABTest;

import com.alibaba.fastjson.JSON;
import com.torvivik.common.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the A/B test groups the config hands out: saved to SharedPrefs, loaded again by init.
 */
public class AbTestHelper {
    private static final String KEY_AB_TESTS = "key_ab_tests";
    private static List<ABTestResult> abTests = new ArrayList<>();

    public static void init() {
        // An empty store parses as [] and gives an empty list; a null parse result is replaced by
        // a new empty list.
        List<ABTestResult> stored = JSON.parseArray(SharedPrefs.getString(KEY_AB_TESTS, "[]"), ABTestResult.class);
        abTests = stored != null ? stored : new ArrayList<>();
    }

    /** A null list (no abtest in the config) keeps the groups stored before. */
    public static void saveAbTests(List<ABTestResult> results) {
        if (results != null) {
            // An empty list is not null, so it replaces and overwrites the groups stored before.
            abTests = results;
            SharedPrefs.putString(KEY_AB_TESTS, JSON.toJSONString(results));
        }
    }
}
