/*
 * Builds the command tree "locksfilter:filterdoor whitelist add|remove|list", which changes the
 * block whitelist while the game runs. The add and remove handlers first change the shared
 * in-memory set PelreRenConfig.whitelistedIds, so the change applies at once. They then copy the
 * stored config list, edit the copy, and set and save it so the change persists. The list handler
 * and the removal suggestions read only that in-memory set, so they see exact ids but never regex
 * entries. The add suggestions come from the class_7923.field_41175 key set.
 */
package com.pelreren.command;

import com.pelreren.PelreRen;
import com.pelreren.config.PelreRenConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

public final class FilterDoorCommand {

    /**
     * Suggests every id from method_10235() that starts with the typed text, lowercased, and is
     * not already an exact whitelisted id; typing "minecraft:oak_d" offers "minecraft:oak_door"
     * only while it is absent from the set.
     */
    private static final SuggestionProvider<class_2168> BLOCK_SUGGESTIONS_ADD =
            (ctx, builder) -> {
                String remaining = builder.getRemaining().toLowerCase();
                class_7923.field_41175.method_10235().stream()
                        .map(class_2960::toString)
                        .filter(id -> id.startsWith(remaining))
                        .filter(id -> !PelreRenConfig.whitelistedIds.contains(id))
                        .forEach(builder::suggest);
                return builder.buildFuture();
            };

    /**
     * Suggests only current exact ids, so a regex entry such as "minecraft:.*_door" is never
     * offered for removal.
     */
    private static final SuggestionProvider<class_2168> BLOCK_SUGGESTIONS_REMOVE =
            (ctx, builder) -> {
                String remaining = builder.getRemaining().toLowerCase();
                PelreRenConfig.whitelistedIds.stream()
                        .filter(id -> id.startsWith(remaining))
                        .forEach(builder::suggest);
                return builder.buildFuture();
            };

    private FilterDoorCommand() {}

    /**
     * Both add and remove use an argument named "block", and executeAdd and executeRemove read it
     * back under that exact name.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("locksfilter:filterdoor")
                        .requires(src -> src.method_9259(2))
                        .then(
                                class_2170.method_9247("whitelist")

                                        .then(
                                                class_2170.method_9247("add")
                                                        .then(
                                                                class_2170.method_9244("block", class_2232.method_9441())
                                                                        .suggests(BLOCK_SUGGESTIONS_ADD)
                                                                        .executes(FilterDoorCommand::executeAdd)
                                                        )
                                        )

                                        .then(
                                                class_2170.method_9247("remove")
                                                        .then(
                                                                class_2170.method_9244("block", class_2232.method_9441())
                                                                        .suggests(BLOCK_SUGGESTIONS_REMOVE)
                                                                        .executes(FilterDoorCommand::executeRemove)
                                                        )
                                        )

                                        .then(
                                                class_2170.method_9247("list")
                                                        .executes(FilterDoorCommand::executeList)
                                        )
                        )
        );
    }

    /**
     * Returns 0 without changing anything for an unknown id or an exact duplicate, and 1 after
     * adding.
     */
    private static int executeAdd(CommandContext<class_2168> ctx) {
        class_2960 rl = class_2232.method_9443(ctx, "block");
        String blockId = rl.toString();

        // Only ids present in the key set pass, so a typo cannot end up stored as a whitelist
        // entry.
        if (!class_7923.field_41175.method_10250(rl)) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("Unknown block: " + blockId)
                            .method_27692(class_124.field_1061));
            return 0;
        }

        // The duplicate test checks only exact entries, so an id already covered by a regex
        // pattern is still added as an exact id.
        if (PelreRenConfig.whitelistedIds.contains(blockId)) {
            ctx.getSource().method_9213(
                    class_2561.method_43470(blockId + " is already in the whitelist.")
                            .method_27692(class_124.field_1054));
            return 0;
        }

        PelreRenConfig.whitelistedIds.add(blockId);

        List<String> updated = getCurrentConfigList();
        // The in-memory set and the stored list can differ, so this guard stops a second copy of
        // the string being written when the stored list already holds it; in that case set and
        // save are skipped.
        if (!updated.contains(blockId)) {
            updated.add(blockId);
            PelreRenConfig.WHITELIST_BLOCKS.set(updated);
            PelreRenConfig.WHITELIST_BLOCKS.save();
        }

        PelreRen.LOGGER.info("[PelreRen] {} added {} to whitelist via command.",
                ctx.getSource().method_9214(), blockId);

        // The message is passed as a lambda, so the text is only built when the source asks for
        // it.
        ctx.getSource().method_9226(
                () -> class_2561.method_43470("Added ").method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43470(blockId).method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(" to whitelist.").method_27692(class_124.field_1060)),
                true);

        return 1;
    }

    /**
     * Returns 0 unless the id is an exact in-memory entry, so ids matched only through a pattern
     * cannot be removed here. Unlike add, the id is not checked against the key set, so entries
     * for blocks that no longer exist can still be removed.
     */
    private static int executeRemove(CommandContext<class_2168> ctx) {
        class_2960 rl = class_2232.method_9443(ctx, "block");
        String blockId = rl.toString();

        if (!PelreRenConfig.whitelistedIds.contains(blockId)) {
            ctx.getSource().method_9213(
                    class_2561.method_43470(blockId + " is not in the whitelist.")
                            .method_27692(class_124.field_1054));
            return 0;
        }

        PelreRenConfig.whitelistedIds.remove(blockId);

        List<String> updated = getCurrentConfigList();
        // List.remove(Object) drops only the first equal element and returns whether it found one;
        // the config is written only when the stored list really changed.
        if (updated.remove(blockId)) {
            PelreRenConfig.WHITELIST_BLOCKS.set(updated);
            PelreRenConfig.WHITELIST_BLOCKS.save();
        }

        PelreRen.LOGGER.info("[PelreRen] {} removed {} from whitelist via command.",
                ctx.getSource().method_9214(), blockId);

        ctx.getSource().method_9226(
                () -> class_2561.method_43470("Removed ").method_27692(class_124.field_1061)
                        .method_10852(class_2561.method_43470(blockId).method_27692(class_124.field_1068))
                        .method_10852(class_2561.method_43470(" from whitelist.").method_27692(class_124.field_1061)),
                true);

        return 1;
    }

    /**
     * The command result is the number of exact ids listed, or 1 when there are none; regex
     * patterns are not shown.
     */
    private static int executeList(CommandContext<class_2168> ctx) {
        // Copying lets the sort below reorder the ids without touching the shared set.
        List<String> ids = new ArrayList<>(PelreRenConfig.whitelistedIds);

        if (ids.isEmpty()) {
            ctx.getSource().method_9226(
                    () -> class_2561.method_43470("Whitelist is empty – no block can receive a lock.")
                            .method_27692(class_124.field_1054),
                    false);
            return 1;
        }

        // Natural string order, so "minecraft:barrel" comes before "minecraft:oak_door".
        ids.sort(String::compareTo);

        ctx.getSource().method_9226(
                () -> {
                    class_5250 msg = class_2561.method_43470("Whitelisted blocks (" + ids.size() + "):\n")
                            .method_27692(class_124.field_1065);
                    for (String id : ids) {
                        msg.method_10852(class_2561.method_43470("  • " + id + "\n")
                                .method_27692(class_124.field_1068));
                    }
                    return msg;
                },
                false);

        // With three exact ids the command reports 3.
        return ids.size();
    }

    /**
     * Returns a mutable copy, because the handlers add to and remove from it before calling set;
     * if reading the config throws, the fallback is an empty list.
     */
    private static List<String> getCurrentConfigList() {
        try {
            return new ArrayList<>(PelreRenConfig.WHITELIST_BLOCKS.get());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
