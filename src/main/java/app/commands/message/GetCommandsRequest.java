/*
 * RPC request "commands.get-available-commands" that takes no parameters; its response carries the
 * CommandInfo of every registered command.
 */
package app.commands.message;

import app.commands.CommandInfo;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@RequestType("commands.get-available-commands")
public class GetCommandsRequest implements AnsRequest<GetCommandsRequest.GetCommandsResponse> {

    public static class GetCommandsResponse {
        @JsonProperty("commands")
        public List<CommandInfo> commands;

        public GetCommandsResponse(List<CommandInfo> commands) {
            this.commands = commands;
        }
    }
}
