/*
 * Pairs a command's client-facing CommandInfo with the class its arguments are deserialized into
 * and the executor that runs it.
 */
package app.commands;

@SuppressWarnings("unused")
class RegisteredCommand<R, T extends BaseCommand<R>> {
    final CommandInfo info;
    final Class<T> type;
    final CommandExecutor<R, T> handler;

    RegisteredCommand(CommandInfo info, Class<T> type, CommandExecutor<R, T> handler) {
        this.info = info;
        this.type = type;
        this.handler = handler;
    }
}
