/*
 * RPC request "commands.execute" that names a command by category and name. Its arguments arrive
 * as a raw JSON map, which CommandsFeature converts into the command class.
 */
package app.commands.message;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@RequestType("commands.execute")
@SuppressWarnings("WeakerAccess")
public class ExecuteCommandRequest implements AnsRequest<ExecuteCommandRequest.ExecuteCommandResponse> {

    @JsonProperty("name")
    public String name;

    @JsonProperty("category")
    public String category;

    @JsonProperty("arguments")
    public Map<String, Object> arguments;

    public static class ExecuteCommandResponse {
        @JsonProperty("response")
        public final Object response;

        public ExecuteCommandResponse(Object response) {
            this.response = response;
        }
    }
}
