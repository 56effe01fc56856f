// Platzhalter (stand-in) für Brigadier: die Art eines Arguments.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    // Der gelesene Wert, oder null, wenn das Wort nicht passt.
    T parse(String word);
}
