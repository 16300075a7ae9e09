// Stand-in for brigadier's com.mojang.brigadier.CommandDispatcher: holds the command tree, parses a line against
// it (only nodes the source may use) and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Adds the literal's tree; a literal already registered under the same name is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    /** Parses the line (without a leading '/') and runs its command; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parse.cursor() < input.length()) {
            throw new CommandSyntaxException(parse.node() == root ? "Unknown command" : "Incorrect argument for command",
                    input, parse.cursor());
        }
        if (parse.node().getCommand() == null) {
            throw new CommandSyntaxException("Unknown command", input, parse.cursor());
        }
        return parse.node().getCommand().run(new CommandContext<>(source, parse.arguments()));
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor) {
    }

    /** Depth-first: the first parse that reads the whole line wins, else the one that got furthest. */
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        Parse<S> best = new Parse<>(node, arguments, reader.getCursor());
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                continue;
            }
            Parse<S> result;
            if (reader.canRead()) {
                reader.skip();
                result = parse(child, reader, source, childArguments);
            } else {
                result = new Parse<>(child, childArguments, reader.getCursor());
            }
            if (result.cursor() == reader.getString().length()) {
                return result;
            }
            if (result.cursor() > best.cursor()) {
                best = result;
            }
        }
        return best;
    }
}
