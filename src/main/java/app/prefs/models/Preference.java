/*
 * Immutable pair of a key and its typed value for one preference entry, serialized by Jackson as
 * "key" and "value".
 */
package app.prefs.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class Preference {
    @JsonProperty("key")
    public final String key;
    @JsonProperty("value")
    public final TypedValue value;

    public Preference(String key, TypedValue value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The text form labels the key preferenceKey, unlike its JSON field name "key".
     */
    @Override
    public String toString() {
        return "{preferenceKey='" + key + "', value=" + value + '}';
    }
}
