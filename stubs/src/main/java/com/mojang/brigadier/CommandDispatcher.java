// Stand-in for brigadier's CommandDispatcher: holds the command trees and runs a command line through them.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Registering a literal that is already present replaces its whole tree in this stub,
        // whereas brigadier merges the new nodes into the existing ones.
        roots.put(command.getLiteral(), command);
        return command;
    }

    public boolean hasCommand(String name) {
        return roots.containsKey(name);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = match(new ArrayList<>(roots.values()), reader, arguments);
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The command of the first path of nodes that reads the whole line, or null. */
    private Command<S> match(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            int start = reader.getCursor();
            try {
                reader.skipWhitespace();
                node.parse(reader, arguments);
                reader.skipWhitespace();
                Command<S> command = reader.canRead() ? match(node.getChildren(), reader, arguments) : node.getCommand();
                if (command != null) {
                    return command;
                }
            } catch (CommandSyntaxException e) {
                // this path doesn't fit; try the next node
            }
            reader.setCursor(start);
        }
        return null;
    }
}
