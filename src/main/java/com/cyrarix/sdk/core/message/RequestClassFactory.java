package com.cyrarix.sdk.core.message;

/**
 * Gives the class a request type string is decoded into, or null when none is registered.
 */
public interface RequestClassFactory {

    /**
     * A raw Class is returned; callers must check for null before decoding.
     */
    Class getRequestClass(String request);
}
