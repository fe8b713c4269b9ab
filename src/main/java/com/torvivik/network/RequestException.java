package com.torvivik.network;

/**
 * A request that failed or answered without usable data, as an error of an Rx stream.
 */
public class RequestException extends Exception {
}
