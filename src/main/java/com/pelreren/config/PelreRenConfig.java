/*
 * Defines a server config with three values (disabled, denyMessage, whitelist_blocks) in a
 * "pelreren" section and registers it through the Forge config API port. Each load or reload of
 * this spec calls rebuildCache. That method splits the whitelist entries into a set of lowercased
 * exact ids and a list of compiled regex patterns, then publishes them through two volatile
 * fields. isAllowed checks the disable switch first, then the exact set, then each pattern. The
 * command handlers change the exact set directly between rebuilds.
 */
package com.pelreren.config;

import com.pelreren.PelreRen;

import fuzs.forgeconfigapiport.api.config.v2.ForgeConfigRegistry;
import fuzs.forgeconfigapiport.api.config.v2.ModConfigEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class PelreRenConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> WHITELIST_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<String> DENY_MESSAGE;
    public static final ForgeConfigSpec.BooleanValue DISABLED;

    /**
     * Replaced as a whole on each rebuild, so readers see either the old set or the new one. It
     * starts empty, so until the first load isAllowed denies every block unless the filter is
     * disabled.
     */
    public static volatile Set<String> whitelistedIds = new HashSet<>();

    /**
     * Swapped together with whitelistedIds, but as a separate write, so a reader between the two
     * writes can pair a new set with old patterns.
     */
    public static volatile Pattern[] whitelistedPatterns = new Pattern[0];

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Every value defined after this push lands under "pelreren" until the matching pop, which
        // must come before build().
        builder.comment("PelreRen – whitelist configuration").push("pelreren");

        DISABLED = builder
                .comment(
                        "Set to true to completely disable the whitelist filter.",
                        "When disabled, all blocks that the Locks mod normally allows will work."
                )
                .define("disabled", false);

        DENY_MESSAGE = builder
                .comment(
                        "Translation key of the message shown when a player tries to lock a non-whitelisted block.",
                        "The default key is provided in pelreren's lang files (en_us / ru_ru).",
                        "You can use any existing translation key or add your own."
                )
                .define("denyMessage", "pelreren.message.not_allowed");

        WHITELIST_BLOCKS = builder
                .comment(
                        "List of blocks that ARE allowed to receive a lock.",
                        "Format: exact registry name  ->  \"minecraft:oak_door\"",
                        "        regex on full id      ->  \"minecraft:.*_door\"",
                        "By default this list is EMPTY, so NO block can receive a lock.",
                        "Examples:",
                        "  whitelist_blocks = [",
                        "    \"minecraft:oak_door\",",
                        "    \"minecraft:.*_door\",",
                        "    \"minecraft:.*_trapdoor\",",
                        "    \"minecraft:.*_fence_gate\",",
                        "    \"minecraft:.*_chest\",",
                        "    \"minecraft:barrel\",",
                        "  ]"
                )
                .defineListAllowEmpty(
                        List.of("whitelist_blocks"),
                        ArrayList::new,
                        o -> o instanceof String
                );

        builder.pop();
        SPEC = builder.build();
    }

    private PelreRenConfig() {}

    /**
     * Must run before the config loads, otherwise the first load happens without a listener and
     * the cache stays empty.
     */
    public static void init() {
        // Registered as a SERVER config in the file pelreren-server.toml.
        ForgeConfigRegistry.INSTANCE.register(
                PelreRen.MOD_ID,
                ModConfig.Type.SERVER,
                SPEC,
                PelreRen.MOD_ID + "-server.toml"
        );

        ModConfigEvents.loading(PelreRen.MOD_ID).register(config -> {
            // The spec check ensures only a config built from this SPEC triggers a rebuild.
            if (config.getSpec() == SPEC) rebuildCache();
        });
        ModConfigEvents.reloading(PelreRen.MOD_ID).register(config -> {
            if (config.getSpec() == SPEC) rebuildCache();
        });
    }

    /**
     * If reading the list throws, the problem is logged and an empty whitelist is published, so
     * every block is denied until the next successful reload.
     */
    public static void rebuildCache() {
        List<? extends String> raw;
        try {
            raw = WHITELIST_BLOCKS.get();
        } catch (Exception e) {
            PelreRen.LOGGER.warn("[PelreRen] Could not read whitelist_blocks from config: {}", e.getMessage());
            raw = new ArrayList<>();
        }

        Set<String> ids = new HashSet<>();
        List<Pattern> patterns = new ArrayList<>();

        // Entries with regex metacharacters become patterns, the rest exact ids.
        for (String entry : raw) {
            if (entry == null || entry.isBlank()) continue;
            // Only these five characters mark an entry as a regex: "minecraft:.*_door" contains
            // "*" and becomes a pattern, while "minecraft:barrel" stays an exact id, and so does
            // an entry like "minecraft:a|b". Patterns are compiled unchanged, not lowercased, and
            // an entry that fails to compile is logged and dropped.
            if (entry.contains("*") || entry.contains("?") || entry.contains("[")
                    || entry.contains("(") || entry.contains("+")) {
                try {
                    patterns.add(Pattern.compile(entry));
                } catch (PatternSyntaxException ex) {
                    PelreRen.LOGGER.warn("[PelreRen] Invalid regex pattern in whitelist: '{}' – {}", entry, ex.getMessage());
                }
            } else {
                // Lowercasing with Locale.ROOT gives the same result on every system locale, so
                // "Minecraft:Barrel" is stored as "minecraft:barrel".
                ids.add(entry.toLowerCase(Locale.ROOT));
            }
        }

        // Assigned only after the loop finishes, so no reader ever sees a half-built set.
        whitelistedIds = ids;
        whitelistedPatterns = patterns.toArray(new Pattern[0]);
        PelreRen.LOGGER.info("[PelreRen] Whitelist rebuilt: {} exact ids, {} regex patterns.",
                ids.size(), patterns.size());
    }

    /**
     * If DISABLED is true, or reading it throws, every block is allowed, while a block with no key
     * is denied. Otherwise the id is tested against the exact set and then each pattern with
     * matches(), which needs the whole id to match: "minecraft:spruce_door" passes
     * "minecraft:.*_door", but "minecraft:spruce_door_x" does not.
     */
    public static boolean isAllowed(class_2248 block) {
        try {
            if (DISABLED.get()) return true;
        } catch (Exception ignored) {
            return true;
        }

        class_2960 key = class_7923.field_41175.method_10221(block);
        if (key == null) return false;

        String id = key.toString();

        if (whitelistedIds.contains(id)) return true;

        for (Pattern p : whitelistedPatterns) {
            if (p.matcher(id).matches()) return true;
        }

        return false;
    }

    /**
     * If reading the value throws, this returns the same key the config uses as its default.
     */
    public static String getDenyMessageKey() {
        try {
            return DENY_MESSAGE.get();
        } catch (Exception e) {
            return "pelreren.message.not_allowed";
        }
    }
}
