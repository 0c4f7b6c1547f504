/*
 * Typed wrapper that lets a command executor answer its RPC request. Results go out wrapped in
 * ExecuteCommandResponse; errors and exceptions go straight to the underlying responder.
 */
package app.commands;

import app.rpc.handler.Responder;
import app.commands.message.ExecuteCommandRequest.ExecuteCommandResponse;

public class CommandResponder<T> {

    private final Responder<ExecuteCommandResponse> responder;

    /**
     * Package-private, so only code in app.commands, such as CommandsFeature, creates these.
     */
    CommandResponder(Responder<ExecuteCommandResponse> responder) {
        this.responder = responder;
    }

    public void sendEmpty() {
        responder.respond(new ExecuteCommandResponse(null));
    }

    public void send(T response) {
        responder.respond(new ExecuteCommandResponse(response));
    }

    public void sendError(String error) {
        responder.error(error);
    }

    public void sendException(Throwable exception) {
        responder.fail(exception);
    }
}
