/*
 * Command carrying an optional message, which LogsFeature writes through Logger.info before
 * sending an empty reply.
 */
package app.logs.command;

import app.commands.BaseCommand;
import app.commands.annotation.Command;
import app.commands.annotation.Required;

@Command(value = "Send test log", category = "DevConsole")
public class SendTestLogCommand extends BaseCommand<Void> {

    @Required(isRequired = false)
    public String message;
}
