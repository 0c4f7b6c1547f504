/*
 * Turns an annotated command class into a RegisteredCommand. describe reads the name and category
 * from @Command, collectArguments reflects over the class's own fields to build one Argument for
 * each @Required annotation, and typeOf maps each field's Java type to a client-facing type
 * string. A missing @Command or an unsupported field type ends in IllegalArgumentException, so
 * registration fails before the registry stores anything.
 */
package app.commands;

import app.commands.CommandInfo.Argument;
import app.commands.CommandInfo.Argument.ArgumentType;
import app.commands.annotation.Command;
import app.commands.annotation.Required;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CommandDescriber {

    private <R, T extends BaseCommand<R>> List<Argument> collectArguments(Class<T> clazz) {
        List<Argument> args = new ArrayList<>();
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            Annotation[] annotations = field.getDeclaredAnnotations();

            for (Annotation annotation : annotations) {
                if (annotation instanceof Required) {
                    Required required = (Required) annotation;
                    String name = field.getName();
                    // Runs even for optional arguments, so one unsupported field type aborts the
                    // whole describe call.
                    ArgumentType type = typeOf(field.getType());
                    boolean isRequired = required.isRequired();

                    args.add(new Argument(name, type.getValue(), isRequired));
                }
            }
        }

        return args;
    }

    // Maps a field type to the argument type reported to the client
    private ArgumentType typeOf(Class<?> clazz) {
        // Matching is by exact class, so a Long or short field reaches the throw even though
        // Number itself is accepted.
        if (clazz.equals(String.class)) {
            return ArgumentType.STRING;
        }

        if (clazz.equals(Integer.class)) {
            return ArgumentType.NUMBER;
        }

        if (clazz.equals(int.class)) {
            return ArgumentType.NUMBER;
        }

        if (clazz.equals(Float.class)) {
            return ArgumentType.NUMBER;
        }

        if (clazz.equals(float.class)) {
            return ArgumentType.NUMBER;
        }

        if (clazz.equals(Double.class)) {
            return ArgumentType.NUMBER;
        }

        if (clazz.equals(double.class)) {
            return ArgumentType.NUMBER;
        }

        if (clazz.equals(Boolean.class)) {
            return ArgumentType.BOOLEAN;
        }

        if (clazz.equals(boolean.class)) {
            return ArgumentType.BOOLEAN;
        }

        if (clazz.equals(Number.class)) {
            return ArgumentType.NUMBER;
        }

        if (clazz.equals(Date.class)) {
            return ArgumentType.DATE;
        }

        throw new IllegalArgumentException(String.format("Unsupported type: %s", clazz));
    }

    <R, T extends BaseCommand<R>> RegisteredCommand<R, T> describe(Class<T> type, CommandExecutor<R, T> executor) {
        // Command is not marked @Inherited, so the command class itself must carry the annotation;
        // one on a superclass is not found.
        Command command = type.getAnnotation(Command.class);

        if (command == null) {
            throw new IllegalArgumentException("BaseCommand should be annotated with @Command annotation");
        }

        String commandName = command.value();
        String commandCategory = command.category();
        List<Argument> arguments = collectArguments(type);
        // Every command built here reports typed as false.
        boolean typed = false;
        CommandInfo info = new CommandInfo(commandName, commandCategory, typed, arguments);

        return new RegisteredCommand<>(info, type, executor);
    }
}
