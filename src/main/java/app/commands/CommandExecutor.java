/*
 * Callback that runs a deserialized command and replies through its responder.
 */
package app.commands;

public interface CommandExecutor<R, T extends BaseCommand<R>> {
    void execute(T command, CommandResponder<R> responder);
}
