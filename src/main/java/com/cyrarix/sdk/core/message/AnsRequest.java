package com.cyrarix.sdk.core.message;

/**
 * A request whose answer carries a value of type R.
 */
public interface AnsRequest<R> {
}
