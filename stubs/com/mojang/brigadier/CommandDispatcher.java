// Stand-in for Brigadier's CommandDispatcher: walks the registered tree word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {

    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** An unknown, incomplete or malformed line throws IllegalArgumentException saying why. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = walk(List.of(input.trim().split(" +")), source, arguments).getCommand();
        if (command == null) throw new IllegalArgumentException("Incomplete command: " + input);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partly typed word of the line. */
    @SuppressWarnings("unchecked")
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<String> words = List.of(input.split(" ", -1));
        SuggestionsBuilder builder = new SuggestionsBuilder(words.get(words.size() - 1));
        Map<String, Object> arguments = new HashMap<>();
        for (ArgumentBuilder<S, ?> child : walk(words.subList(0, words.size() - 1), source, arguments).getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            // Only the first argument child with a provider is asked, and its answer is returned
            // at once; Brigadier merges the suggestions of every child.
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                return ((RequiredArgumentBuilder<S, ?>) argument).getSuggestionsProvider()
                        .getSuggestions(new CommandContext<>(source, arguments), builder);
            }
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(builder.getRemaining())) {
                builder.suggest(literal.getLiteral());
            }
        }
        return builder.buildFuture();
    }

    // A node whose requirement the source fails is hidden from it, as in Brigadier.
    private ArgumentBuilder<S, ?> walk(List<String> words, S source, Map<String, Object> arguments) {
        ArgumentBuilder<S, ?> node = root;
        next:
        for (String word : words) {
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    // Here an argument takes exactly one space-separated word, and a parse error
                    // ends the walk; Brigadier lets the type read from the input itself and tries
                    // the other children.
                    arguments.put(argument.getName(), argument.getType().parse(word));
                } else if (!((LiteralArgumentBuilder<?>) child).getLiteral().equals(word)) {
                    continue;
                }
                node = child;
                continue next;
            }
            throw new IllegalArgumentException("Unknown or incomplete command at '" + word + "'");
        }
        return node;
    }
}
