package com.pelvivia.util.json;

/**
 * Marks a class whose declared fields WlbJsonUtils packs to and unpacks from JSON.
 */
public interface IJsonAble {
}
