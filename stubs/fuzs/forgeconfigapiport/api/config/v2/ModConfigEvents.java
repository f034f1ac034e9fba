// Stand-in for Forge Config API Port's ModConfigEvents.
package fuzs.forgeconfigapiport.api.config.v2;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraftforge.fml.config.ModConfig;

public final class ModConfigEvents {

    private static final Map<String, Event<Consumer<ModConfig>>> EVENTS = new HashMap<>();

    /**
     * Listeners are plain Consumers here; the port's loading and reloading events use its own
     * callback interfaces.
     */
    public static Event<Consumer<ModConfig>> loading(String modId) {
        return EVENTS.computeIfAbsent("loading " + modId, key -> new Event<>());
    }

    public static Event<Consumer<ModConfig>> reloading(String modId) {
        return EVENTS.computeIfAbsent("reloading " + modId, key -> new Event<>());
    }
}
