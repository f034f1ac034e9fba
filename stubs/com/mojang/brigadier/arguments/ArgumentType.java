// Stand-in for Brigadier's ArgumentType: a syntax error is an IllegalArgumentException.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String word);
}
