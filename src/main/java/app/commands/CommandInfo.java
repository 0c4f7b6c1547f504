/*
 * Immutable description of a command and its arguments, serialized by Jackson under the listed
 * JSON property names. Argument.type holds ArgumentType's lowercase string rather than the enum
 * constant.
 */
package app.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CommandInfo {

    public static class Argument {

        public enum ArgumentType {
            NUMBER("number"),
            STRING("string"),
            BOOLEAN("boolean"),
            DATE("date");

            private String value;

            ArgumentType(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        @JsonProperty("name")
        public final String name;

        @JsonProperty("type")
        public final String type;

        /**
         * Sent to clients as isRequired, while Java code reads it as required.
         */
        @JsonProperty("isRequired")
        public final boolean required;

        public Argument(String name, String type, boolean required) {
            this.name = name;
            this.type = type;
            this.required = required;
        }
    }

    @JsonProperty("name")
    public final String name;

    @JsonProperty("category")
    public final String category;

    /**
     * CommandDescriber always sets this to false.
     */
    @JsonProperty("typed")
    public final boolean typed;

    @JsonProperty("arguments")
    public final List<Argument> arguments;

    public CommandInfo(String name, String category, boolean typed, List<Argument> arguments) {
        this.name = name;
        this.category = category;
        this.typed = typed;
        // The list is stored as passed, not copied, so later changes to it show through.
        this.arguments = arguments;
    }
}
