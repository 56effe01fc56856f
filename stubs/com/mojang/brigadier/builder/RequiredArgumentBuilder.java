// Platzhalter (stand-in) für Brigadier: ein Argument eines Befehls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    /**
     * A mismatch gives null here, while Brigadier's ArgumentType.parse throws
     * CommandSyntaxException.
     */
    @Override
    public Object parse(String word) {
        return type.parse(word);
    }
}
