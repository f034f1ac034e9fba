/*
 * Mod entry point: on startup it registers the server config and its listeners, adds the whitelist
 * command to every dispatcher the registration callback hands over, and logs that it is ready.
 */
package com.pelreren;

import com.pelreren.command.FilterDoorCommand;
import com.pelreren.config.PelreRenConfig;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_7157;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PelreRen implements ModInitializer {

    public static final String MOD_ID = "pelreren";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Runs before the command hook so the config and its load/reload listeners exist before
        // any command can touch the whitelist.
        PelreRenConfig.init();

        CommandRegistrationCallback.EVENT.register(
                (CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, class_2170.class_5364 environment) -> {
                    FilterDoorCommand.register(dispatcher);
                });

        LOGGER.info("[PelreRen] Initialized. Whitelist mode active.");
    }

    /**
     * Builds a class_2960 whose namespace is always MOD_ID, so id("x") pairs "pelreren" with "x".
     */
    public static class_2960 id(String path) {
        return new class_2960(MOD_ID, path);
    }
}
