/*
 * Builds the prefix plus count digits from a fresh Random on each call; a count of zero or less
 * returns the prefix alone.
 */
package com.sdk.statistic2345.util;

import java.util.Random;

public class RandomSuffixUtil {

    /**
     * prefix followed by count random decimal digits, e.g. "#" and 3 give "#402".
     */
    public static String appendRandomSuffix(String prefix, int count) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
