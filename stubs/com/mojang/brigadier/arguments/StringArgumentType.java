// Platzhalter (stand-in) für Brigadier: ein Argument aus Text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    // word: ein Wort aus Buchstaben, Ziffern und _ - . +
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        // Takes a whole word and gives null on no match, whereas Brigadier parses from a
        // StringReader.
        return word.matches("[0-9A-Za-z_\\-.+]+") ? word : null;
    }
}
