/*
 * Contract with one release method; what it frees is left to implementers.
 */
package com.torvivik.search;

public interface Releasable {
    public abstract void release();
}
