/*
 * Maps request names, taken from each class's @RequestType value, to their classes, so a request
 * name can later be resolved to its class through RequestClassFactory.
 */
package com.cyrarix.sdk.core.message;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RequestRegistry implements RequestClassFactory {

    Map<String, Class> requestClasses = new HashMap<>();

    public <T> String registerRequestType(Class<T> requestType) {
        RequestType annotation = requestType.getAnnotation(RequestType.class);
        if (annotation == null) {
            throw new IllegalArgumentException(String
                    .format(Locale.US, "Message type %s doesn't have Request annotation", requestType));
        }
        String request = annotation.value();
        if (requestClasses.containsKey(request)) {
            throw new IllegalArgumentException("Request is already registered");
        }
        requestClasses.put(request, requestType);
        return request;
    }

    @Override
    public Class getRequestClass(String request) {
        // Returns null for a name that was never registered.
        return requestClasses.get(request);
    }
}
