/*
 * Monitor feature with id "commands" that exposes the registry over RPC. start installs two
 * handlers: one lists the CommandInfo of every registered command, and the other finds a command
 * by category and name, converts its argument map into the command class with Jackson, and passes
 * it to the executor. onStart subscribes a listener that forwards each new registration as a
 * CommandAddedEvent, and onStop unsubscribes it.
 */
package app.commands;

import app.sdk.Monitor;
import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import app.commands.event.CommandAddedEvent;
import app.commands.message.ExecuteCommandRequest;
import app.commands.message.ExecuteCommandRequest.ExecuteCommandResponse;
import app.commands.message.GetCommandsRequest;
import app.commands.message.GetCommandsRequest.GetCommandsResponse;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class CommandsFeature extends Monitor {

    /**
     * Unknown argument keys are ignored instead of failing the conversion, so clients may send
     * extra fields.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final CommandRegistry registry;
    /**
     * Kept as a single instance so that onStop removes the same listener that onStart added.
     */
    private final CommandRegistry.Listener listener = new CommandRegistry.Listener() {
        @Override
        public void onCommandAdded(CommandInfo info) {
            sendEvent(new CommandAddedEvent(info));
        }
    };

    public CommandsFeature(CommandRegistry registry) {
        this.registry = registry;
    }

    @Override
    public String getId() {
        return "commands";
    }

    @Override
    protected void start() {
        registerRequestHandler(GetCommandsRequest.class, new RequestHandler<GetCommandsRequest, GetCommandsResponse>() {
            @Override
            public void handle(int requestId, GetCommandsRequest request, Responder<GetCommandsResponse> responder) {
                // getAll returns a snapshot copy, so building the response does not hold the
                // registry lock.
                List<RegisteredCommand> registeredCommands = registry.getAll();
                List<CommandInfo> commands = new ArrayList<>();

                for (RegisteredCommand registeredCommand : registeredCommands) {
                    commands.add(registeredCommand.info);
                }

                responder.respond(new GetCommandsResponse(commands));
            }
        });

        registerRequestHandler(ExecuteCommandRequest.class, new RequestHandler<ExecuteCommandRequest, ExecuteCommandResponse>() {
            @Override
            public void handle(int requestId, ExecuteCommandRequest request, Responder<ExecuteCommandResponse> responder) {
                try {
                    RegisteredCommand registeredCommand = registry.find(request.category, request.name);

                    if (registeredCommand == null) {
                        // Thrown inside the try, so a missing command reaches the client through
                        // responder.fail like any other error. The message joins category and name
                        // with a hyphen, not the dot used in registry keys.
                        throw new IllegalArgumentException(String.format("Command '%s-%s' is not found", request.category, request.name));
                    }

                    // convertValue maps the argument map onto the command class's fields; a value
                    // that cannot be converted throws and is caught below.
                    BaseCommand command = (BaseCommand) mapper.convertValue(request.arguments, registeredCommand.type);
                    CommandResponder commandResponder = new CommandResponder(responder);

                    //noinspection unchecked
                    registeredCommand.handler.execute(command, commandResponder);
                } catch (Throwable e) {
                    // Also catches anything the executor throws synchronously; work the executor
                    // finishes later must report through its CommandResponder.
                    responder.fail(e);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        registry.addListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        registry.removeListener(listener);
    }
}
