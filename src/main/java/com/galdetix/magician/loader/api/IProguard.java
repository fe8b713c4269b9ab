package com.galdetix.magician.loader.api;

/**
 * Marks the SDK's public types, whose names the keep rules must leave as they are.
 */
public interface IProguard {
}
