package com.zebra.sdk.comm;

/**
 * Tells when the bytes read so far form a whole reply.
 */
public interface ResponseValidator {

    boolean isResponseComplete(byte[] response);
}
