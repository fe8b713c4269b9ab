/*
 * One-method contract for code that gathers a trace and tells its caller whether it was sent.
 */
package com.pelvivia.internal.anr;

/**
 * Collects and reports a trace; true when one was reported.
 */
public interface ITrace {

    boolean startTrace();
}
