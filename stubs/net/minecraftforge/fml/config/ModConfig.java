// Stand-in for Forge's ModConfig.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec getSpec, String modId, String fileName) {

    /**
     * Only SERVER here, unlike Forge, whose ModConfig.Type also has COMMON and CLIENT.
     */
    public enum Type { SERVER }
}
