// Stand-in for Forge Config API Port's ForgeConfigRegistry.
package fuzs.forgeconfigapiport.api.config.v2;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Only collects registered configs in a list; the library also tracks and loads their files.
 */
public final class ForgeConfigRegistry {

    public static final ForgeConfigRegistry INSTANCE = new ForgeConfigRegistry();

    public final List<ModConfig> configs = new ArrayList<>();

    public ModConfig register(String modId, ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, modId, fileName);
        configs.add(config);
        return config;
    }
}
