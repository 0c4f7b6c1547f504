/*
 * Event payload sent as "command-added" when a command is registered. It copies the fields of a
 * CommandInfo so it serializes with the same JSON shape.
 */
package app.commands.event;

import app.commands.CommandInfo;

import com.cyrarix.sdk.core.message.MonitorEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@MonitorEvent("command-added")
@SuppressWarnings("unused")
public class CommandAddedEvent {

    @JsonProperty("name")
    public final String name;

    @JsonProperty("category")
    public final String category;

    @JsonProperty("typed")
    public final boolean typed;

    @JsonProperty("arguments")
    public final List<CommandInfo.Argument> arguments;

    public CommandAddedEvent(CommandInfo info) {
        this.name = info.name;
        this.category = info.category;
        this.typed = info.typed;
        // Shares the argument list with the CommandInfo instead of copying it.
        this.arguments = info.arguments;
    }
}
