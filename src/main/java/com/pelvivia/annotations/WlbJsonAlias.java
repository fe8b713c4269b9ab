/*
 * Kept at runtime and allowed only on fields, so the JSON code can find it by reflection; value
 * has no default and must be given.
 */
package com.pelvivia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key of a field, read by the JSON packer and unpacker in place of the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WlbJsonAlias {

  String value();
}
