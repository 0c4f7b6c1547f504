/*
 * Stores registered commands keyed by "category.name" and notifies listeners after each
 * registration. Lookups and registration synchronize on the registry. Listeners live in a
 * copy-on-write list, so they can be added or removed during a notification without locking.
 */
package app.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"unchecked", "unused"})
public final class CommandRegistry {

    private final CommandDescriber describer = new CommandDescriber();
    private final Map<String, RegisteredCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    // Joins with a dot, so category "a.b" with name "c" and category "a" with name "b.c" both give
    // the key "a.b.c".
    private synchronized String makeKey(String category, String name) {
        return String.format("%s.%s", category, name);
    }

    synchronized RegisteredCommand find(String category, String name) {
        return commands.get(makeKey(category, name));
    }

    synchronized List<RegisteredCommand> getAll() {
        return new ArrayList<>(commands.values());
    }

    interface Listener {
        void onCommandAdded(CommandInfo command);
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized <R, T extends BaseCommand<R>> void register(Class<T> type, CommandExecutor<R, T> executor) {
        RegisteredCommand<R, T> command = describer.describe(type, executor);
        CommandInfo info = command.info;
        String key = makeKey(info.category, info.name);

        // A second registration with the same category and name replaces the earlier entry, and
        // listeners are notified again.
        commands.put(key, command);

        // Listeners run while the registry lock is held, so a slow listener delays concurrent
        // find, getAll and register calls.
        for (Listener listener : listeners) {
            listener.onCommandAdded(command.info);
        }
    }

    void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
