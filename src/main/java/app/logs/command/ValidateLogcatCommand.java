/*
 * Command without fields; LogsFeature answers it with a String or an error.
 */
package app.logs.command;

import app.commands.BaseCommand;
import app.commands.annotation.Command;

@Command(value = "Validate logcat access", category = "DevConsole")
public class ValidateLogcatCommand extends BaseCommand<String> {
}
