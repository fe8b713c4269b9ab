/*
 * Null-safe emptiness checks for collections and maps; isNotValid is the exact negation, so null
 * and empty both count as not valid.
 */
package com.pelvivia.util;

import java.util.Collection;
import java.util.Map;

/**
 * A collection or map is valid when it is not null and not empty.
 */
public class WlbCollectionUtils {

  public static boolean isValid(Collection<?> collection) {
    return collection != null && !collection.isEmpty();
  }

  public static boolean isValid(Map<?, ?> map) {
    return map != null && !map.isEmpty();
  }

  public static boolean isNotValid(Collection<?> collection) {
    return !isValid(collection);
  }

  public static boolean isNotValid(Map<?, ?> map) {
    return !isValid(map);
  }
}
