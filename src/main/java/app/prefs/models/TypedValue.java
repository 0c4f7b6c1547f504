/*
 * Pairs a raw preference value with the ValueType tag that says how to read it.
 */
package app.prefs.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class TypedValue {
    @JsonProperty("data")
    public final Object data;
    @JsonProperty("type")
    public final ValueType type;

    /**
     * Lets Jackson build this immutable object from the "data" and "type" fields, since it has no
     * setters.
     */
    @JsonCreator
    public TypedValue(@JsonProperty("data") Object data, @JsonProperty("type") ValueType type) {
        this.data = data;
        this.type = type;
    }
}
