/*
 * Empty base for command argument classes; R is the type of payload the command's responder sends.
 */
package app.commands;

@SuppressWarnings({"unused"})
public class BaseCommand<R> {

}
