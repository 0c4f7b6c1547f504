/*
 * Enumerates the types a preference value can have; @JsonValue makes each serialize as its
 * lowercase label, e.g. STRING_SET as "string-set".
 */
package app.prefs.models;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ValueType {
    BOOLEAN("boolean"),
    INTEGER("integer"),
    STRING("string"),
    FLOAT("float"),
    LONG("long"),
    STRING_SET("string-set");

    @JsonValue
    public final String jsonValue;

    ValueType(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    @Override
    public String toString() {
        return jsonValue;
    }
}
