// Stand-in for Minecraft's IdentifierArgumentType (class_2232).
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_2232 implements ArgumentType<class_2960> {

    // namespace:path or path alone; only the path may hold '/'.
    private static final Pattern ID = Pattern.compile("(?:([a-z0-9_.-]+):)?([a-z0-9_./-]+)");

    public static class_2232 method_9441() {
        return new class_2232();
    }

    public static class_2960 method_9443(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2960.class);
    }

    @Override
    public class_2960 parse(String word) {
        Matcher m = ID.matcher(word);
        // Bad input throws IllegalArgumentException here, where Minecraft throws a
        // CommandSyntaxException.
        if (!m.matches()) throw new IllegalArgumentException("Invalid identifier: " + word);
        return new class_2960(m.group(1) == null ? "minecraft" : m.group(1), m.group(2));
    }
}
