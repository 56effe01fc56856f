// Platzhalter (stand-in) für Brigadier: hält die Befehle und führt eine Eingabe aus.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new CopyOnWriteArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    // Geht Wort für Wort die Knoten hinab, die die Quelle sehen darf, und führt den letzten aus.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        // Input is split on spaces, so each argument is exactly one word, unlike Brigadier, whose
        // argument types read from a StringReader and can span several words.
        for (String word : input.trim().split(" +")) {
            node = null;
            for (ArgumentBuilder<S, ?> candidate : nodes) {
                Object value = candidate.getRequirement().test(source) ? candidate.parse(word) : null;
                if (value != null) {
                    node = candidate;
                    if (candidate instanceof RequiredArgumentBuilder<?, ?> argument) arguments.put(argument.getName(), value);
                    break;
                }
            }
            if (node == null) throw new CommandSyntaxException("Unknown command: " + word);
            nodes = node.getArguments();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
